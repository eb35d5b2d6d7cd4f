/*
 * Exercises the home screen and the ad and rating rules around it, using static flags shared
 * across screens. These are the tap counter, the first-interstitial flag and the app-open ad's
 * showing flag. setUp resets those statics and grants storage permission so each test starts from
 * a known state. The tap helper follows an intent through Dexter's permission screen to the screen
 * it finally opens. The tests then check how the ad-gating counters, the back path, the app-open
 * ad and the rating dialog affect what gets started.
 */
package traditional.couple.suit.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.touch.ClickCounter;
import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.utils.AppOpenManager;
import traditional.couple.suit.editor.utils.MyApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MainActivityTest {

    /**
     * Static state outlives each activity, so it is reset here; firstInterstitialShown is true so
     * the first-tap rule stays out of the way unless a test turns it off.
     */
    @Before
    public void setUp() {
        ClickCounter.count = 0;
        MyApplication.firstInterstitialShown = true;
        AppOpenManager.isShowingAd = false;
        // With both storage permissions granted, Dexter's check passes and the tools open without
        // a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Idling after setup lets the ad loads and dialogs that the screen posts at start run before
     * the test looks.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns null when nothing was started, so tests can assert that no screen opened.
     */
    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Each exit screen must already show a native ad in its frame and hide its loading animation.
     */
    private static Exit_Activity exitScreen() {
        Exit_Activity exit = Robolectric.buildActivity(Exit_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) exit.findViewById(R.id.frmlay)).getChildAt(0) instanceof NativeAdView);
        assertEquals(View.GONE, exit.findViewById(R.id.animationView_exit).getVisibility());
        return exit;
    }

    /** Taps a button, lets Dexter's screen (once it is started) check the permissions, and names the screen opened. */
    private static String tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // When storage is checked through Dexter, its screen has to be set up and the looper idled
        // before the real target intent appears.
        if (DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
            Robolectric.buildActivity(DexterActivity.class, next).setup();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next.getComponent().getClassName();
    }

    @Test
    public void eachButtonOpensItsToolOnceStorageIsGranted() {
        MainActivity activity = start();
        // Each pair is a button id and the ClickCounter.mode it must set before opening the shared
        // photo picker.
        int[][] pickerButtons = {{R.id.hairstyle, 1}, {R.id.manualblur, 2}, {R.id.collegephoto, 3}, {R.id.mirror, 4}, {R.id.editprobtn, 5}};
        for (int[] button : pickerButtons) {
            assertEquals("traditional.couple.suit.editor.picker.PhotoPickerActivity", tap(activity, button[0]));
            assertEquals(button[1], ClickCounter.mode);
        }
        assertEquals(CoupleSuitEditorActivity.class.getName(), tap(activity, R.id.start));
        assertEquals(MyCreationActivity.class.getName(), tap(activity, R.id.creation));
    }

    @Test
    public void backOpensTheExitScreenWhereExitClosesTheAppAndNoReturns() {
        MainActivity activity = start();
        InterstitialAd loaded = MainActivity.interstitialAd;
        assertNotNull(loaded);
        // With back ads on, back shows a loading dialog and starts nothing at first; after two
        // seconds of looper time the interstitial has run and the exit screen is started.
        activity.onBackPressed();
        assertTrue(activity.loadingDialog.isShowing());
        assertNull(next(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Exit_Activity.class.getName(), next(activity));
        assertFalse(activity.loadingDialog.isShowing());
        // the ad was shown and closed, and the next one loaded
        assertNotSame(loaded, MainActivity.interstitialAd);
        assertFalse(AppOpenManager.isShowingAd);

        // With back ads off, back opens the exit screen at once without a loading dialog.
        MyApplication.setBackAds(false);
        activity.loadingDialog = null;
        activity.onBackPressed();
        assertNull(activity.loadingDialog);
        assertEquals(Exit_Activity.class.getName(), next(activity));

        Exit_Activity no = exitScreen();
        // No just closes the exit screen and leaves the app-open ad free to show.
        no.findViewById(R.id.no).performClick();
        assertTrue(no.isFinishing());
        assertFalse(AppOpenManager.isShowingAd);
        Exit_Activity exit = exitScreen();
        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
        assertTrue(AppOpenManager.isShowingAd);   // no opening ad as the app closes
    }

    @Test
    public void theInterstitialShowsWhenTheTapsReachTheSettingAndTheCountRestarts() {
        MainActivity activity = start();
        InterstitialAd loaded = MainActivity.interstitialAd;
        // The first two taps only count; the ad is not shown.
        tap(activity, R.id.creation);
        tap(activity, R.id.creation);
        assertEquals(2, ClickCounter.count);
        assertFalse(AppOpenManager.isShowingAd);

        // The third tap shows the interstitial and resets the count to 0; idling lets the ad close
        // and a new one load.
        tap(activity, R.id.creation);
        assertEquals(0, ClickCounter.count);
        assertTrue(AppOpenManager.isShowingAd);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppOpenManager.isShowingAd);
        assertNotSame(loaded, MainActivity.interstitialAd);

        // the first eligible tap of a run shows the ad whatever the count
        MyApplication.firstInterstitialShown = false;
        // With firstInterstitialShown false, a tap shows the ad right away and sets the flag back
        // to true.
        tap(activity, R.id.creation);
        assertTrue(AppOpenManager.isShowingAd);
        assertTrue(MyApplication.firstInterstitialShown);
    }

    @Test
    public void theOpeningAdGoesToTheScreenInFrontAndOnlyWhileFresh() {
        AppOpenManager manager = MyApplication.appOpenManager;
        // The feed screen is destroyed before the ad shows, so the ad must use the exit screen
        // that is still in front.
        ActivityController<FeedActivity> older = Robolectric.buildActivity(FeedActivity.class).setup();
        Exit_Activity front = Robolectric.buildActivity(Exit_Activity.class).setup().get();
        older.pause().stop().destroy();
        manager.showAdIfAvailable(true);
        shadowOf(Looper.getMainLooper()).idle();
        // After the ad, the front screen starts MainActivity and finishes.
        assertEquals(MainActivity.class.getName(), next(front));
        assertTrue(front.isFinishing());

        // an ad loaded five hours ago has expired: a fresh one is loaded and none is shown
        manager.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Moving loadTime five hours back makes the loaded ad count as stale when the app comes to
        // the foreground.
        manager.loadTime -= Duration.ofHours(5).toMillis();
        manager.onStart();
        // Running only the next task shows that the stale ad is not shown.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(AppOpenManager.isShowingAd);
    }

    @Test
    public void everyThirdStartAsksForARatingUntilTheAppIsRated() {
        start();
        start();
        // The first two starts show no dialog; the third start asks for a rating.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity third = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(4);
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals("market://details?id=traditional.couple.suit.editor", store.getDataString());

        // After a rating of four or more, the next three starts, which would include the next
        // third start, ask nothing.
        ShadowAlertDialog.reset();
        start();
        start();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fewerThanFourStarsOpenFeedbackAndLaterCountsATap() {
        MainActivity activity = start();
        activity.findViewById(R.id.rateapp).performClick();
        ((RatingBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ratingbar)).setRating(3);
        assertEquals(FeedActivity.class.getName(), next(activity));
        assertFalse(activity.getSharedPreferences("rate", 0).getBoolean("check", false));

        activity.findViewById(R.id.rateapp).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int taps = ClickCounter.count;
        // Later counts as one tap toward the interstitial, closes the dialog and starts nothing.
        dialog.findViewById(R.id.tv_later).performClick();
        assertEquals(taps + 1, ClickCounter.count);
        assertFalse(dialog.isShowing());
        assertNull(next(activity));
    }
}
