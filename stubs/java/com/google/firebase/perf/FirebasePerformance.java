// Stand-in for Firebase Performance's FirebasePerformance: firebase-perf is not served (and the
// real one needs a configured FirebaseApp); this records nothing.
package com.google.firebase.perf;

public final class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }
}
