/*
 * Shows the image the editor just saved, a native ad, and buttons that share the saved file or
 * leave the screen. onCreate starts a looping save animation, puts EditorState.background into the
 * preview, starts an ad load and wires up the buttons. Every button handler increments the shared
 * ClickCounter.count. The home button reads that count to decide whether to show MainActivity's
 * interstitial, which is skipped while the paused flag is set by onPause, onStop or onDestroy. All
 * four share methods turn ClickCounter.savedFile into a content uri through the app's FileProvider
 * authority, so the saving screen must set that file first.
 */
package traditional.couple.suit.editor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Objects;

import app.effect.EditorState;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.utils.MyApplication;

public class SaveAndShareActivity extends AppCompatActivity {
    /**
     * Null until an ad arrives; kept so that onDestroy can release it.
     */
    public NativeAd nativeAd;
    /**
     * Replaced by a new dialog on each save-button tap, so dismissTutorialDialog only closes the
     * latest one.
     */
    public Dialog tutorialDialog;
    /**
     * True from onPause, onStop or onDestroy until the next onResume; onHomeClicked reads it so
     * the interstitial is not shown while this screen is in the background.
     */
    public boolean paused ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);

        // Cleared before the first onResume, so a home tap during creation is not treated as
        // paused.
        paused=false;

        initSaveAnimation();

        loadNativeAd();

        setClickListeners();
    }

    /**
     * The Lottie view loops until the screen goes away. If the preview bitmap cannot be set, the
     * method returns quietly and the animation keeps running.
     */
    public final void initSaveAnimation() {
        LottieAnimationView lottie = findViewById(R.id.save123);
        lottie.loop(true);
        lottie.playAnimation();

        try {
            ((ImageView) findViewById(R.id.imgSave)).setImageBitmap(EditorState.background);
        } catch (Exception e) {

            return;
        }

    }

    /**
     * The load is asynchronous: the ad unit id comes from MyApplication.getNativeId() and the
     * result arrives later in onNativeAdLoaded. Only a success callback is registered, so a failed
     * load changes nothing on this screen.
     */
    public final void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, MyApplication.getNativeId());
        builder.forNativeAd(this::onNativeAdLoaded);

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    public final void setClickListeners() {
        findViewById(R.id.imgSave).setOnClickListener(this::onSaveClicked);
        findViewById(R.id.backbtne).setOnClickListener(this::onBackClicked);
        findViewById(R.id.insta).setOnClickListener(this::onInstaClicked);
        findViewById(R.id.facebook).setOnClickListener(this::onFacebookClicked);
        findViewById(R.id.whatsapp).setOnClickListener(this::onWhatsappClicked);
        findViewById(R.id.card_ads_Save).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        findViewById(R.id.sharebtn).setOnClickListener(this::onShareClicked);
        findViewById(R.id.home).setOnClickListener(this::onHomeClicked);

    }


    private void onNativeAdLoaded(NativeAd nativeAd) {
        // An ad that arrives after the screen is gone is released at once.
        if (isDestroyed()) {
            nativeAd.destroy();
            return;
        }
        // Stored before it is displayed, so onDestroy can destroy it even if inflation below
        // fails.
        this.nativeAd = nativeAd;
        // The view is inflated without a parent and fully populated before it is placed in the
        // placeholder.
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.main_native_add, null);
        populateAdView(nativeAd, adView);
        ((FrameLayout) findViewById(R.id.fl_adplaceholder)).removeAllViews();
        ((FrameLayout) findViewById(R.id.fl_adplaceholder)).addView(adView);
        // The reserved space view is hidden only once a real ad is on screen.
        findViewById(R.id.ads_space_save).setVisibility(View.GONE);
    }


    private void onSaveClicked(View view) {
        // The counter is static and shared across screens; the home button resets it when an
        // interstitial is shown.
        ClickCounter.count++;
        showTutorialDialog();
    }

    private void onBackClicked(View view) {
        ClickCounter.count++;
        onBackPressed();
    }

    private void onInstaClicked(View view) {
        ClickCounter.count++;
        shareToInstagram();
    }

    private void onFacebookClicked(View view) {
        ClickCounter.count++;
        shareToFacebook();
    }

    private void onWhatsappClicked(View view) {
        ClickCounter.count++;
        shareToWhatsapp();
    }

    private void onShareClicked(View view) {
        ClickCounter.count++;
        shareImage();
    }

    /**
     * Starts MainActivity first. Then, if the shared count has reached
     * MyApplication.getUserClick(), an interstitial is cached and this screen is not paused, it
     * shows the ad over this activity and resets the count to 0. Example: with a threshold of 5
     * and a count of 4 before the tap, the increment makes it 5, the ad shows and the count
     * becomes 0. With a count of 2, the ad is skipped and the count stays at 3.
     */
    private void onHomeClicked(View view) {
        ClickCounter.count++;
        startActivity(new Intent(this, MainActivity.class));
        try {
            if (ClickCounter.count >= MyApplication.getUserClick()) {
                if (MainActivity.interstitialAd != null && !paused) {
                    MyApplication.appOpenManager.isShowingAd = true;
                    MainActivity.interstitialAd.show(SaveAndShareActivity.this);
                    ClickCounter.count = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if showing the ad throws, because that exception is caught and printed above.
        finish();
    }

    /**
     * Each asset view is registered with the NativeAdView before it is filled, and setNativeAd
     * binds the ad last. A missing body or call-to-action becomes INVISIBLE and keeps its space; a
     * missing icon becomes GONE and frees its space. requireNonNull throws if the inflated layout
     * lacks a view with the expected id.
     */
    public void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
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

    /**
     * Builds a content uri for ClickCounter.savedFile through the FileProvider authority, grants
     * the receiver read access, and opens the system chooser. Any exception, such as a null file
     * or one outside the provider's configured paths, is printed and the tap has no visible
     * effect.
     */
    public final void shareImage() {
        try {
            Uri uri = FileProvider.getUriForFile(this, "traditional.couple.suit.editor.fileprovider", ClickCounter.savedFile);

            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as shareImage, except setPackage limits the target to a single app package.
     */
    public final void shareToInstagram() {
        try {
            Uri uri = FileProvider.getUriForFile(this, "traditional.couple.suit.editor.fileprovider", ClickCounter.savedFile);

            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage("com.instagram.android");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as shareImage, with the target also limited to one app package.
     */
    public final void shareToWhatsapp() {
        try {
            Uri uri = FileProvider.getUriForFile(
                    this,
                    "traditional.couple.suit.editor.fileprovider",
                    ClickCounter.savedFile
            );
            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage("com.whatsapp");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here the uri is built before the try, so an exception from getUriForFile is not caught in
     * this method and reaches the click listener.
     */
    public final void shareToFacebook() {
        Uri fileUri = FileProvider.getUriForFile(this, "traditional.couple.suit.editor.fileprovider", ClickCounter.savedFile);

        if (fileUri != null) {
            try {
                // Create an intent to share the image on Facebook
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage("com.facebook.katana");  // Package name for Facebook
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(fileUri, getContentResolver().getType(fileUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.setType("image/*");

                // Start the activity to share the image
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each call builds a new dialog and overwrites the field. Both the image container and the
     * dialog window are sized to the full display in pixels, so the preview fills the screen.
     * Glide loads the same in-memory EditorState.background bitmap that this screen shows.
     */
    public void showTutorialDialog() {
        tutorialDialog = new Dialog(this, R.style.CustomDialogTheme);
        tutorialDialog.setCancelable(true);
        tutorialDialog.setContentView(R.layout.tutorial_dialog);

        Glide.with(this).load(EditorState.background).into((ImageView) tutorialDialog.findViewById(R.id.Image_dial));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        tutorialDialog.findViewById(R.id.image_rel).getLayoutParams().width = displayMetrics.widthPixels;
        tutorialDialog.findViewById(R.id.image_rel).getLayoutParams().height = displayMetrics.heightPixels;

        tutorialDialog.findViewById(R.id.ok_bbtn).setOnClickListener(this::onOkClicked);

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The window attributes are set before show, so the dialog opens at full width and height.
        tutorialDialog.getWindow().getAttributes().width = displayMetrics.widthPixels;
        tutorialDialog.getWindow().getAttributes().height = displayMetrics.heightPixels;
        tutorialDialog.show();
    }

    private void onOkClicked(View view) {
        ClickCounter.count++;
        // The counter increments even when the dialog stays open because the activity is already
        // finishing.
        try {
            //ok button click
            if (isFinishing()) return;
            dismissTutorialDialog();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if no dialog has been created yet or it is already closed, so onDestroy can
     * call it unconditionally.
     */
    public final void dismissTutorialDialog() {
        if (tutorialDialog != null && tutorialDialog.isShowing()) {
            tutorialDialog.dismiss();

        }
    }

    /**
     * Sets the paused flag, closes any open dialog so its window does not outlive the activity,
     * and releases the held native ad.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        paused = true;
        dismissTutorialDialog();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }
    /**
     * Finishes directly without calling super, so back always closes just this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();

    }
    @Override
    public void onStop() {
        super.onStop();
        paused = true;
    }
}
