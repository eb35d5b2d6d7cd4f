/*
 * Keeps two flags in the private preferences file "app_pref" for whether man and woman have been
 * tapped. Each flag reads false until its setter stores true, and nothing here clears either one.
 */
package app.touch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores whether man and woman were tapped
 */
public class GenderPrefs {

    /**
     * Static, so every instance shares the preferences opened from the first context passed in.
     */
    private static SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public GenderPrefs(final Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        }
    }

    public boolean isManTapped() {
        return prefs.getBoolean("Tap_on_Man", false);
    }

    public boolean isWomanTapped() {
        return prefs.getBoolean("Tap_on_Woman", false);
    }

    public void setManTapped () {
        editor = prefs.edit();
        editor.putBoolean("Tap_on_Man", true);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }

    public void setWomanTapped () {
        editor = prefs.edit();
        editor.putBoolean("Tap_on_Woman", true);
        editor.commit();
    }
}
