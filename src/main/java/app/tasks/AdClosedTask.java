/*
 * Reacts to a full-screen ad being dismissed. It clears the showing flag of the app-open manager,
 * drops the spent interstitial held in MainActivity's static field, and then asks the owner's
 * activity to load a new one.
 */
package app.tasks;

import com.google.android.gms.ads.FullScreenContentCallback;

import traditional.couple.suit.editor.activity.MainActivity;
import traditional.couple.suit.editor.utils.MyApplication;

/**
 * Ad closed task
 */
public class AdClosedTask extends FullScreenContentCallback {

    public final MainActivity.InterstitialCallback owner;

    /**
     * Instantiates a new Ad closed task.
     * @param owner the owning callback
     */
    public AdClosedTask(MainActivity.InterstitialCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        MyApplication.appOpenManager.isShowingAd = Boolean.FALSE;
        // Cleared before loadInterstitialAd runs, so the spent ad is not left in place.
        MainActivity.interstitialAd = null;
        owner.activity.loadInterstitialAd();
    }
}
