/*
 * Runs the app's home screen. onCreate starts the analytics and push services, adds an adaptive
 * banner on tall screens, counts launches to decide whether to prompt for a rating, preloads an
 * interstitial and a native ad, and then wires the home buttons. The tool buttons count clicks in
 * the shared ClickCounter.count and request storage permissions through Dexter. On a full grant
 * they open a screen or the ToolLauncher picker and then call showInterstitialIfDue. The isPaused
 * flag, kept by the lifecycle callbacks, stops interstitials from showing while the activity is
 * not in front, and back presses go to Exit_Activity, sometimes through a two-second loading
 * dialog and an interstitial.
 */
package traditional.couple.suit.editor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.perf.FirebasePerformance;
import com.onesignal.OneSignal;

import java.util.List;
import java.util.Objects;

import app.tasks.AdClosedTask;
import lib.editor.common.core.launcher.ToolLauncher;
import app.touch.ClickCounter;
import lib.editor.common.core.util.PermissionHelper;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.utils.MyApplication;

public class MainActivity extends AppCompatActivity {
    /**
     * Created by showLoadingDialog when back is pressed with back ads enabled and a network
     * available, and dismissed by exitWithAd; it stays null until the first such press.
     */
    public Dialog loadingDialog;
    /**
     * Set to false by onCreate and onResume, and to true by onPause, onStop and onDestroy. Both
     * interstitial paths refuse to show an ad while it is true.
     */
    public boolean isPaused;

    /**
     * Static so that InterstitialCallback, a static nested class, can store the loaded ad here, or
     * null after a failed load.
     */
    public static InterstitialAd interstitialAd;

    /**
     * The last native ad delivered to populateNativeAd, kept so that onDestroy can destroy it.
     */
    public NativeAd nativeAd;
    /**
     * Created only when the screen is at least 1300 pixels tall, so it stays null otherwise and
     * loadBannerAd must not run in that case.
     */
    public AdView adView;
    /**
     * Loaded from the activity's private preferences under count_key and written back plus one, so
     * the first launch ends with 1.
     */
    public int launchCount = 0;

    /**
     * Preferences file whose check flag becomes true once the user gives four stars or more; after
     * that the rate button shows a toast instead of the dialog.
     */
    public SharedPreferences ratePrefs;
    /**
     * Editor shared by both rating handlers. It is created only in initAdsAndLaunchCount, so that
     * method must run before the rate dialog can be answered.
     */
    public SharedPreferences.Editor ratePrefsEditor;
    /**
     * Preferences holding the orientation flag, the second marker that the launch prompt tests
     * alongside the check flag in ratePrefs.
     */
    public SharedPreferences ratingPrefs;

    /**
     * The order matters: initAdsAndLaunchCount fills ratePrefs, ratePrefsEditor and ratingPrefs,
     * which the rate dialog and the rate button read, so it runs before the click listeners are
     * attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        isPaused = false;
        initServices();
        initAdsAndLaunchCount();
        loadInterstitialAd();
        loadNativeAd();
        setupClickListeners();
    }
    /**
     * Enables vector drawables from resources, obtains the Firebase analytics and performance
     * instances, and initializes OneSignal with this context before giving it the app id from the
     * onesignal string resource.
     */
    public void initServices() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        FirebaseAnalytics.getInstance(this);
        FirebasePerformance.getInstance();
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getResources().getString(R.string.onesignal));
    }


    /**
     * Adds the bottom banner on tall screens, increments the stored launch count, and then may
     * show the rate dialog.
     */
    public final void initAdsAndLaunchCount() {
        ratePrefs = getSharedPreferences("rate", Context.MODE_PRIVATE);
        ratePrefsEditor= ratePrefs.edit();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // heightPixels is a pixel count, not dp, so the 1300 cutoff depends on density: a display
        // reporting 2340 gets a banner, and one reporting 1280 does not.
        int screenheight = displayMetrics.heightPixels;

        if (screenheight >= 1300) {
            adView = new AdView(this);
            adView.setAdUnitId(MyApplication.getBannerId());

            FrameLayout adContainerView = findViewById(R.id.adContainerView);
            adContainerView.addView(adView);

            // Both outcomes hide ads_space_bottom, so the reserved space is removed whether or not
            // a banner arrives.
            adView.setAdListener(new AdListener() {
                                     @Override
                                     public void onAdFailedToLoad(LoadAdError loadAdError) {
                                         super.onAdFailedToLoad(loadAdError);
                                         findViewById(R.id.ads_space_bottom).setVisibility(View.GONE);
                                     }

                                     @Override
                                     public void onAdLoaded() {
                                         super.onAdLoaded();
                                         findViewById(R.id.ads_space_bottom).setVisibility(View.GONE);
                                     }
                                 }
            );

            // This is the only call to loadBannerAd, made after adView exists and has been added
            // to adContainerView.
            loadBannerAd();
        }

        // Reads count_key, falling back to the current launchCount (0 on a new activity), stores
        // that value plus one and reads it back. A stored 5 therefore leaves launchCount at 6; if
        // anything throws, launchCount keeps whatever value it had reached.
        try {
            getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
            getPreferences(Context.MODE_PRIVATE).edit();
            launchCount = getPreferences(Context.MODE_PRIVATE).getInt("count_key", launchCount);
            getPreferences(Context.MODE_PRIVATE).edit().putInt("count_key", ++launchCount).apply();
            launchCount = getPreferences(Context.MODE_PRIVATE).getInt("count_key", launchCount);
            System.out.println("The count value is " + launchCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The rating dialog's button can open it on any launch, so ratingPrefs is set on each one.
        ratingPrefs = getSharedPreferences("mypref3", Context.MODE_PRIVATE);
        // Ask for a rating on every third launch until the user has rated
        if(launchCount%3==0){
            try {

                // Both flags must be false, and the rating handlers set both only for ratings of
                // four or more. Any exception here is swallowed, so a failed read just skips the
                // dialog.
                boolean alreadyRated=ratingPrefs.getBoolean("orientation",false);
                if ((!alreadyRated) && (!ratePrefs.getBoolean("check",false))) {
                    showRateDialog();
                }
            } catch (Exception e) {

            }

        }
    }
    /**
     * Every branch ends in Exit_Activity. Only when back ads are enabled and a network is
     * connected does the loading dialog and delayed exitWithAd path run instead of an immediate
     * start.
     */
    @Override
    public void onBackPressed() {

        boolean backAds = MyApplication.getBackAds();

        if (backAds) {
            if (isNetworkAvailable(this)) {
                showLoadingDialog();
                // The Handler is bound to the calling main thread, so exitWithAd runs on the UI
                // thread 2000 ms later even if the activity was paused meanwhile. In that case
                // isPaused stops the ad from showing.
                new Handler().postDelayed(
                        this::exitWithAd,
                        2000
                );
            } else {
                startActivity(new Intent(MainActivity.this, Exit_Activity.class));
            }
        } else {
            startActivity(new Intent(MainActivity.this, Exit_Activity.class));
        }
    }
    /**
     * Starts Exit_Activity first, then dismisses the loading dialog and shows the interstitial.
     * Like every interstitial show in this class, it sets MyApplication.appOpenManager.isShowingAd
     * to true. Any exception is ignored, so the exit screen has already been started either way.
     */
    private void exitWithAd() {

        startActivity(new Intent(MainActivity.this, Exit_Activity.class));

        try {
            // The null and isShowing checks let this run safely when the dialog was never created
            // or is already gone, and the isFinishing check avoids touching the window of a
            // closing activity.
            if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (interstitialAd != null && !isPaused) {
                interstitialAd.show(MainActivity.this);
                MyApplication.appOpenManager.isShowingAd = true;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns false when there is no active network, and otherwise returns whether that network
     * reports itself as connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();

    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isPaused = true;
    }

    /**
     * Both onPause and onStop set the flag, so interstitials are held back as soon as the activity
     * loses focus, not only once it is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Builds a new dialog on each call. It has no title, spans the full width, is centered, and
     * has a transparent window background so only dialog_loading_view is visible. It cannot be
     * cancelled, so exitWithAd is what closes it.
     */
    public final void showLoadingDialog() {
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading_view);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // copyFrom keeps the window's current attributes; only the width, height and gravity set
        // below replace them.
        layoutParams.copyFrom(loadingDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.getWindow().setAttributes(layoutParams);

        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Releases the native and banner ads before super.onDestroy. Either may be null, since the
     * banner exists only on tall screens and the native ad only after a delivery.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        isPaused = true;
        super.onDestroy();
    }

    /**
     * The ad size is set before loadAd, and adView must already be created and attached.
     */
    public final void loadBannerAd() {
        adView.setAdSize(getAdSize());
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Converts the screen's pixel width to dp for an anchored adaptive banner. For example, 1080
     * pixels at density 2.625 gives 411.43, which the int cast truncates to 411 dp.
     */
    public final AdSize getAdSize() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Inflates rate_dailog_new into a cancelable dialog with a transparent background. The dialog
     * has three exits: touching a star calls onRatingChanged, the submit button calls
     * onRateSubmitClick, and the later button counts a click and dismisses.
     */
    public final void showRateDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.rate_dailog_new, null);
        RatingBar ratingBar = alertLayout.findViewById(R.id.ratingbar);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(alertLayout);
        alert.setCancelable(true);
        AlertDialog dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog is passed into the handler so that it can close the dialog itself; the
        // handler rereads the rating from the bar.
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> onRatingChanged(dialog, ratingBar1, rating, fromUser));

        alertLayout.findViewById(R.id.tv_submit).setOnClickListener(v -> onRateSubmitClick(ratingBar, dialog, v));

        alertLayout.findViewById(R.id.tv_later).setOnClickListener(v -> {
            ClickCounter.count++;
            dialog.dismiss();
        });

        dialog.show();
    }


    /**
     * Requests one interstitial with the id from MyApplication.getInterstitialId. The result
     * arrives later in InterstitialCallback, which stores it in the static interstitialAd.
     */
    public void loadInterstitialAd() {
        String interstitialId = MyApplication.getInterstitialId();
        InterstitialAd.load(
                this,
                interstitialId,
                new AdRequest.Builder().build(),
                new InterstitialCallback(this)
        );
    }

    /**
     * The interstitial load callback; AdClosedTask loads the next ad through its activity.
     */
    public static class InterstitialCallback extends InterstitialAdLoadCallback {
        public final MainActivity activity;

        public InterstitialCallback(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * A failed load clears the stored ad, so both show paths skip it, and resets the shared
         * isShowingAd flag to false.
         */
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            interstitialAd = null;
            MyApplication.appOpenManager.isShowingAd = false;
        }

        /**
         * The full-screen callback is attached as soon as the ad arrives, so it is already in
         * place before any show call.
         */
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            interstitialAd = ad;
            ad.setFullScreenContentCallback(new AdClosedTask(this));
        }
    }


    /**
     * Builds an AdLoader for the native id and routes each delivered ad to populateNativeAd. No
     * failure listener is attached, so ads_space stays visible when nothing loads.
     */
    public final void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, MyApplication.getNativeId());

        builder.forNativeAd(this::populateNativeAd);

        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Keeps the ad for onDestroy, inflates main_native_add, binds the ad to it, and swaps it in as
     * the only child of fl_adplaceholder. Hiding ads_space then removes the reserved placeholder.
     */
    private void populateNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;

        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.main_native_add,  null);

        bindNativeAdView(nativeAd, adView);

        ((LinearLayout) findViewById(R.id.fl_adplaceholder)).removeAllViews();
        ((LinearLayout) findViewById(R.id.fl_adplaceholder)).addView(adView);
        findViewById(R.id.ads_space).setVisibility(View.GONE);
    }

    /**
     * Registers each asset view with the NativeAdView, fills the views, and calls setNativeAd last
     * so the registered views are in place first. The headline view is required to exist. A
     * missing body or call to action is made INVISIBLE, which keeps its space, while a missing
     * icon is set to GONE.
     */
    public void bindNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    // Shows the interstitial once enough clicks were counted, or once on the first eligible click
    public void showInterstitialIfDue() {
        try {
            // Once the click count reaches MyApplication.getUserClick(), the ad shows and the
            // count resets to 0; with a threshold of 3, the third counted click shows it. Below
            // the threshold, one ad can still show if the static firstInterstitialShown flag is
            // false, and this path then sets that flag.
            if (ClickCounter.count >= MyApplication.getUserClick()) {
                // If the threshold is reached but no ad is loaded or the activity is paused, the
                // count is kept, so the next counted click tries again.
                if (interstitialAd == null || isPaused) {
                    return;
                }

                MyApplication.appOpenManager.isShowingAd = true;
                interstitialAd.show(MainActivity.this);
                ClickCounter.count = 0;
            } else if (!MyApplication.firstInterstitialShown && interstitialAd != null && !isPaused) {
                MyApplication.appOpenManager.isShowingAd = true;
                interstitialAd.show(MainActivity.this);
                MyApplication.firstInterstitialShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks for read and write external storage, and the rationale callback simply continues the
     * request. Only a full grant counts the click and opens CoupleSuitEditorActivity; the
     * interstitial check follows startActivity, so any ad is requested after the new screen has
     * launched.
     */
    private void onStartClick(View v) {
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) { token.continuePermissionRequest();}

                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            ClickCounter.count++;
                            startActivity(new Intent(MainActivity.this, CoupleSuitEditorActivity.class));
                            showInterstitialIfDue();
                        }

                        // This check is separate from the grant check, so a denial that is not
                        // permanent leads to no action at all.
                        if (report.isAnyPermissionPermanentlyDenied())
                        {

                            PermissionHelper.handlePermanentDenial(MainActivity.this);

                        }
                    }
                })
                .withErrorListener(error -> showStartError(error))
                .onSameThread()
                .check();

    }

    /**
     * Ignores the Dexter error and shows the same short toast for every failure; the other
     * buttons' error methods do the same.
     */
    private void showStartError(DexterError error) {
        Toast.makeText(this, "Error occurred! ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike the start button, this counts the click and sets mode 1 before the permission check,
     * so a denied request still moves the counter toward the next interstitial. On a grant it
     * starts the ToolLauncher picker for one item, with camera and preview-and-GIF turned off.
     */
    private void onHairstyleClick(View v) {
        ClickCounter.count++;
        ClickCounter.mode = 1;

        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                    { token.continuePermissionRequest();
                    }


                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            ToolLauncher.Builder builder = ToolLauncher.newBuilder();
                            builder.setMaxCount(1);
                            builder.setShowCamera(false);
                            builder.setPreviewAndGifEnabled(false);
                            builder.start(MainActivity.this);
                            showInterstitialIfDue();
                        }
                        if (report.isAnyPermissionPermanentlyDenied())
                        {
                            PermissionHelper.handlePermanentDenial(MainActivity.this);
                        }
                    }
                })
                .withErrorListener(error -> showHairstyleError(error))
                .onSameThread()
                .check();

    }

    private void showHairstyleError(DexterError error) {
        Toast.makeText(this, "Error occurred! ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Follows the same permission flow and picker settings as onHairstyleClick, apart from the
     * mode value.
     */
    private void onManualBlurClick(View v) {
        ClickCounter.count++;
        ClickCounter.mode = 2;

        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                    {
                        token.continuePermissionRequest();}


                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            ToolLauncher.Builder builder = ToolLauncher.newBuilder();
                            // This button records mode 2 in ClickCounter and starts the launcher
                            // with a max count of 1.
                            builder.setMaxCount(1);
                            builder.setShowCamera(false);
                            builder.setPreviewAndGifEnabled(false);
                            builder.start(MainActivity.this);
                            showInterstitialIfDue();
                        }
                        if (report.isAnyPermissionPermanentlyDenied())
                        {
                            PermissionHelper.handlePermanentDenial(MainActivity.this);
                        }
                    }
                })
                .withErrorListener(error -> showManualBlurError(error))
                .onSameThread()
                .check();
    }

    private void showManualBlurError(DexterError error) {
        Toast.makeText(this, "Error occurred! ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets mode 3 and counts the click before the permission check, following the same flow as the
     * other picker buttons.
     */
    private void onCollageClick(View v) {
        ClickCounter.count++;
        ClickCounter.mode =3;

        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                    {
                        token.continuePermissionRequest();
                    }


                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            ToolLauncher.Builder builder = ToolLauncher.newBuilder();
                            // This is the only button here that starts the launcher with a max
                            // count of 9.
                            builder.setMaxCount(9);
                            builder.setShowCamera(false);
                            builder.setPreviewAndGifEnabled(false);
                            builder.start(MainActivity.this);
                            showInterstitialIfDue();
                        }

                        if (report.isAnyPermissionPermanentlyDenied())
                        {
                            PermissionHelper.handlePermanentDenial(MainActivity.this);
                        }
                    }
                })
                .withErrorListener(error -> showCollageError(error))
                .onSameThread()
                .check();
    }

    private void showCollageError(DexterError error) {
        Toast.makeText(this, "Error occurred! ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets mode 4; otherwise it matches onHairstyleClick, including the single-item picker.
     */
    private void onMirrorClick(View v) {
        ClickCounter.count++;
        ClickCounter.mode = 4;

        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                    {
                        token.continuePermissionRequest();}


                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted())
                        {ToolLauncher.Builder builder = ToolLauncher.newBuilder();
                            builder.setMaxCount(1);
                            builder.setShowCamera(false);
                            builder.setPreviewAndGifEnabled(false);
                            builder.start(MainActivity.this);
                            showInterstitialIfDue();
                        }

                        if (report.isAnyPermissionPermanentlyDenied())
                        {

                            PermissionHelper.handlePermanentDenial(MainActivity.this);
                        }
                    }
                })
                .withErrorListener(error -> showMirrorError(error))
                .onSameThread()
                .check();
    }

    private void showMirrorError(DexterError error) {
        Toast.makeText(this, "Error occurred! ", Toast.LENGTH_SHORT).show();
    }

    /**
     * This button leaves ClickCounter.mode unchanged and counts a click only after the permissions
     * are granted.
     */
    private void onCreationClick(View v) {

        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                    {
                        token.continuePermissionRequest();}

                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // After a grant it opens MyCreationActivity and then checks the
                        // interstitial, in the same order as onStartClick.
                        if (report.areAllPermissionsGranted())
                        {ClickCounter.count++;
                            startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
                            showInterstitialIfDue();
                        }

                        if (report.isAnyPermissionPermanentlyDenied())
                        {

                            PermissionHelper.handlePermanentDenial(MainActivity.this);
                        }
                    }
                })
                .withErrorListener(error -> showCreationError(error))
                .onSameThread()
                .check();
    }

    private void showCreationError(DexterError error) {
        Toast.makeText(this, "Error occurred! ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets mode 5 and uses the same single-item picker settings as the hairstyle button.
     */
    private void onPhotoEffectsClick(View v) {
        ClickCounter.count++;
        ClickCounter.mode = 5;

        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                    { token.continuePermissionRequest();}


                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            ToolLauncher.Builder builder = ToolLauncher.newBuilder();
                            builder.setMaxCount(1);
                            builder.setShowCamera(false);
                            builder.setPreviewAndGifEnabled(false);
                            builder.start(MainActivity.this);
                            showInterstitialIfDue();
                        }

                        if (report.isAnyPermissionPermanentlyDenied())
                        {
                            PermissionHelper.handlePermanentDenial(MainActivity.this);
                        }
                    }
                })
                .withErrorListener(error -> showPhotoEffectsError(error))
                .onSameThread()
                .check();
    }

    private void showPhotoEffectsError(DexterError error) {
        Toast.makeText(this, "Error occurred! ", Toast.LENGTH_SHORT).show();
    }
    /**
     * Counts the click even when only the toast appears. Unlike the launch prompt, it tests only
     * the check flag in ratePrefs and not the orientation flag.
     */
    private void onRateAppClick(View v) {
        ClickCounter.count++;

        if (ratePrefs.getBoolean("check",false)) {
            Toast.makeText(this, "You have already rated this application!!", Toast.LENGTH_SHORT).show();
        } else {
            showRateDialog();
        }
    }

    /**
     * Switches card_main to software rendering, then attaches one handler method to each home
     * button.
     */
    public final void setupClickListeners() {
        findViewById(R.id.card_main).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        findViewById(R.id.start).setOnClickListener(this::onStartClick);
        findViewById(R.id.hairstyle).setOnClickListener(this::onHairstyleClick);
        findViewById(R.id.manualblur).setOnClickListener(this::onManualBlurClick);
        findViewById(R.id.collegephoto).setOnClickListener(this::onCollageClick);
        findViewById(R.id.mirror).setOnClickListener(this::onMirrorClick);
        findViewById(R.id.creation).setOnClickListener(this::onCreationClick);
        findViewById(R.id.editprobtn).setOnClickListener(this::onPhotoEffectsClick);
        findViewById(R.id.rateapp).setOnClickListener(this::onRateAppClick);
    }

    /**
     * Reads the bar's current rating. Four or more sets both rated flags and opens the app's store
     * page, using the market scheme first and falling back to the web page when no app can handle
     * it. Anything below four, including 0 when no star was chosen, opens FeedActivity, and the
     * dialog is dismissed in both cases.
     */
    private void onRateSubmitClick(RatingBar ratingBar, AlertDialog dialog, View v) {
        ClickCounter.count++;
        float rating = ratingBar.getRating();

        if (rating >= 4) {
            ratePrefsEditor.putBoolean("check",true);
            ratePrefsEditor.apply();

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            // Exceptions while writing the orientation flag are swallowed, so the check flag
            // written above may then be the only rated marker.
            try {
                SharedPreferences.Editor editor = ratingPrefs.edit();
                editor.putBoolean("orientation",true);
                editor.apply();
            } catch (Exception e) {

            }

        } else {
            Intent i = new Intent(MainActivity.this, FeedActivity.class);
            startActivity(i);
        }

        dialog.dismiss();
    }

    /**
     * Runs on every rating change, including the first star touch, so choosing a rating closes the
     * dialog at once and acts like submit without counting a click. The rating argument is
     * replaced by the bar's value, and fromUser is not checked, so a change made in code acts the
     * same way.
     */
    private void onRatingChanged(AlertDialog dialog, RatingBar ratingBar, float rating, boolean fromUser) {
        rating = ratingBar.getRating();

        dialog.dismiss();
        if (rating >= 4) {
            ratePrefsEditor.putBoolean("check",true);
            ratePrefsEditor.apply();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            try {
                SharedPreferences.Editor editor = ratingPrefs.edit();
                editor.putBoolean("orientation",true);
                editor.apply();
            } catch (Exception e) {

            }
        } else {
            Intent i = new Intent(MainActivity.this, FeedActivity.class);
            startActivity(i);
        }
    }
}
