// Stand-in for Firebase Performance's FirebasePerfUrlConnection: firebase-perf is not served; this
// measures nothing and hands the connection back unchanged.
package com.google.firebase.perf.network;

import java.io.IOException;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
