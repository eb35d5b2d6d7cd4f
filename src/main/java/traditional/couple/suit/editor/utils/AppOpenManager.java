package traditional.couple.suit.editor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import traditional.couple.suit.editor.activity.MainActivity;

/**
 * Prefetches App Open Ads.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    public AppOpenAd appOpenAd = null;
    public long loadTime;
    public Activity currentActivity;

    public static boolean isShowingAd;

    /**
     * Set once in the constructor; the ad unit id is read from this application's shared
     * preferences on every load.
     */
    public final MyApplication application;
    public Boolean startupDone = Boolean.FALSE;

    /**
     * Registers for both per-activity callbacks, which track currentActivity, and process
     * lifecycle events, which trigger the foreground ad.
     */
    public AppOpenManager(MyApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }


    /**
     * Does nothing while a fresh ad is still held. A failed load leaves appOpenAd null, so the
     * next call retries.
     */
    public void loadAd() {
        try {
            if (isAdAvailable()) {
                return;
            }

            AppOpenAd.AppOpenAdLoadCallback loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                        }

                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            super.onAdLoaded(ad);
                            appOpenAd = ad;
                            // loadTime records when the ad arrived; isAdAvailable treats an ad
                            // older than four hours as expired.
                            loadTime = (new Date()).getTime();
                        }
                    };
            AdRequest request = createAdRequest();
            // The integer argument is the ad orientation passed straight to the SDK.
            AppOpenAd.load(
                    application,
                    application.getOpenAdId(),
                    request,
                    1,
                    loadCallback);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public final AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }
    public boolean isAdAvailable() {
        return appOpenAd != null && (new Date()).getTime() - loadTime < 4 * 3600000L;
    }

    /**
     * When startMain is true, MainActivity is started and currentActivity finished on every path:
     * no ad, dismissed or failed to show. currentActivity must be non-null in that case.
     */
    public void showAdIfAvailable(final boolean startMain) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd || !isAdAvailable()) {
            loadAd();
            if (startMain) {
                currentActivity.startActivity(new Intent(currentActivity, MainActivity.class));
                currentActivity.finish();
            }
            return;
        }

        // Set the full screen content callback.
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        try {
                            // Clearing the reference before loadAd() matters: loadAd() returns
                            // early while an ad is held.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (startMain) {
                            currentActivity.startActivity(new Intent(currentActivity, MainActivity.class));
                            currentActivity.finish();
                        }

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The broken ad is dropped so a new one is loaded.
                        appOpenAd = null;
                        loadAd();
                        if (startMain) {
                            currentActivity.startActivity(new Intent(currentActivity, MainActivity.class));
                            currentActivity.finish();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // isShowingAd is static and set only once the SDK reports the ad is on
                        // screen, not when show() is called.
                        isShowingAd = true;

                        // Called when fullscreen content is shown.
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // startupDone starts as FALSE and is not set in this class, so every return to the
        // foreground tries to show an ad until other code sets it.
        if (!startupDone) {
            showAdIfAvailable(false);
        }


    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current activity clears the reference, until the next start or resume sets it
        // again; an older one being destroyed leaves it in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
