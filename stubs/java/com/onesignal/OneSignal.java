// Stand-in for OneSignal's OneSignal (4.x API): the real SDK needs Google Play services and
// OneSignal's servers; this registers nothing and sends nothing.
package com.onesignal;

import android.content.Context;

public final class OneSignal {

    private static Context appContext;
    private static String appId;

    private OneSignal() {
    }

    public static void initWithContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
    }
}
