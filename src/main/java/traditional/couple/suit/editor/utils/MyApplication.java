/*
 * Holds process-wide static state: the app context, the app-open ad manager, and a private
 * preferences file named "ps" that stores ad unit ids and two ad settings. Each getter reads a
 * stored value and falls back to a string resource or a fixed default, and each setter writes
 * through the one shared editor. The getters and setters work only after onCreate has set context,
 * prefs and prefsEditor.
 */
package traditional.couple.suit.editor.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import traditional.couple.suit.editor.R;

public class MyApplication extends Application {

    public static AppOpenManager appOpenManager;
    public static Context context;
    public static boolean firstInterstitialShown = false;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    public static String getBannerId() {
        return prefs.getString("Admob_banner_Id", context.getString(R.string.banner_id));
    }

    public static String getInterstitialId() {
        return prefs.getString("Admob_interstitial_Id", context.getString(R.string.interstitial_add));
    }

    public static String getNativeId() {
        return prefs.getString("Admob_native_Id", context.getString(R.string.native_add));
    }
    public static String getOpenAdId() {
        return prefs.getString("Admob_open_Id", context.getString(R.string.open_app_ad_id));
    }
    public static boolean getBackAds() {
        return prefs.getBoolean("BackAds", true);
    }
    public static int getUserClick() {
        return prefs.getInt("UserClick", 3);
    }

    public static void setBannerId(String Admob_banner_Id) {
        // commit writes synchronously on the calling thread; its success result is ignored here
        // and in the other setters.
        prefsEditor.putString("Admob_banner_Id", Admob_banner_Id).commit();
    }

    public static void setInterstitialId(String Admob_interstitial_Id) {
        prefsEditor.putString("Admob_interstitial_Id", Admob_interstitial_Id).commit();
    }

    public static void setNativeId(String Admob_native_Id) {
        prefsEditor.putString("Admob_native_Id", Admob_native_Id).commit();
    }

    public static void setOpenAdId(String Admob_open_Id) {
        prefsEditor.putString("Admob_open_Id", Admob_open_Id).commit();
    }
    public static void setBackAds(boolean backAds) {
        prefsEditor.putBoolean("BackAds", backAds).commit();
    }
    public static void setUserClick(int userClick) {
        prefsEditor.putInt("UserClick", userClick).commit();
    }


    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        // The manager is built before prefs exists; that works because its constructor only
        // registers callbacks and does not read an ad id.
        appOpenManager = new AppOpenManager(this);
        prefs = getSharedPreferences("ps", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

}
