/*
 * Shows an exit confirmation screen with a native ad that is requested as soon as the screen is
 * created. loadNativeAd sends the request, populateNativeAd receives the ad and bindNativeAdView
 * fills an inflated ad layout, which then replaces the placeholder animation. The activity keeps
 * the last received ad so onDestroy can release it; No returns to the previous screen and Exit
 * closes the whole task.
 */
package traditional.couple.suit.editor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.utils.MyApplication;

public class Exit_Activity extends AppCompatActivity {
    /**
     * Set only when an ad arrives while the screen is alive, and destroyed in onDestroy.
     */
    public NativeAd nativeAd;


    private void populateNativeAd(NativeAd nativeAd) {
        // An ad that arrives after the screen is gone is released at once.
        if (isDestroyed()) {
            nativeAd.destroy();
            return;
        }
        this.nativeAd = nativeAd;

        // Inflated with no parent; it is attached to frmlay only after binding.
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.main_native_add, null);
        bindNativeAdView(nativeAd, adView);
        ((FrameLayout) findViewById(R.id.frmlay)).removeAllViews();
        ((FrameLayout) findViewById(R.id.frmlay)).addView(adView);
        // The loading animation is hidden only on success; after a failed load it stays visible.
        findViewById(R.id.animationView_exit).setVisibility(View.GONE);

    }
    private void onNoClicked(View view) {
        ClickCounter.count++;
        onBackPressed();
    }

    private void onExitClicked(View view) {
        ClickCounter.count++;
        // This flag is set before finishAffinity, so the app-open manager shows no ad around this
        // exit.
        MyApplication.appOpenManager.isShowingAd = true;
        finishAffinity();
    }

    public final void initViews() {
        // Uses a software layer for the ad card, set before any ad is shown.
        findViewById(R.id.card_exit_ads).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        findViewById(R.id.no).setOnClickListener(view -> onNoClicked(view));
        findViewById(R.id.exit).setOnClickListener(view -> onExitClicked(view));
    }

    public final void loadNativeAd() {
        // A failed load only calls the base listener, so the screen keeps its animation and shows
        // no error.
        AdLoader.Builder builder = new AdLoader.Builder(this, MyApplication.getNativeId());
        builder.forNativeAd(nativeAd -> populateNativeAd(nativeAd));
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        builder.build().loadAd(adRequest);
    }

    public void bindNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets may be missing, so check before trying to display them.
        if (nativeAd.getBody() == null) {
            // A missing body or call to action is made INVISIBLE and keeps its space in the
            // layout, while a missing icon is GONE and frees its space.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_activity);
        initViews();
        loadNativeAd();
    }

    @Override
    public void onDestroy() {
        // Releases the ad only if one was bound; an ad that arrives later is destroyed in
        // populateNativeAd instead.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
