/*
 * Hosts a PickerFragment photo grid, gathers the tapped photo paths into selectedPhotos and shows
 * them in a horizontal strip. The select button then routes those paths by ClickCounter.mode: to
 * cropping, to a collage, to a running collage screen, or back to the caller as a result. onCreate
 * finds the ad views before loadAds, because the ad callbacks write to them. It then attaches the
 * fragment and listens to its adapter for taps. A native ad loaded into the bottom container is
 * kept so onDestroy can release it.
 */
package traditional.couple.suit.editor.picker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Objects;

import app.touch.ClickCounter;
import lib.photo.editor.core.picker.PhotoViewHolder;
import lib.photo.editor.core.picker.fragment.PickerFragment;
import lib.photo.editor.core.picker.model.PickerPhoto;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.activity.CropPhotoActivity;
import traditional.couple.suit.editor.new_collage.CollageViewActivity;
import traditional.couple.suit.editor.utils.MyApplication;

public class PhotoPickerActivity extends AppCompatActivity {

    /**
     * Rebuilt on each accepted pick. It holds the same list object as selectedPhotos, so removing
     * a photo in the strip also shrinks what the select button sends and what the max check
     * counts.
     */
    public PhotoPickerAdapter adapter;
    public TextView selectButton;
    public RecyclerView selectedRecycler;
    public NativeAd nativeAd;
    public FrameLayout adContainer;
    public TextView adStatusText;
    /**
     * Paths in the order they were tapped. Single-photo modes use only index 0.
     */
    public final ArrayList<String> selectedPhotos = new ArrayList<>();

    /**
     * The AdLoader success callback. It inflates small_native, fills it, replaces any earlier ad
     * in the container and hides the status text.
     */
    private void showNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        NativeAdView nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.small_native,
                null);
        populateAdView(nativeAd, nativeAdView);
        adContainer.removeAllViews();
        adContainer.addView(nativeAdView);
        adStatusText.setVisibility(View.GONE);
    }

    /**
     * Each tap increments the shared ClickCounter.count, even when nothing is selected. Modes 1,
     * 2, 4 and 5 send the first path to CropPhotoActivity, and mode 3 sends the whole list to
     * CollageViewActivity. Mode 6 passes the first path to the existing CollageViewActivity
     * instance, and mode 7 returns it as a result. Any other mode does nothing.
     */
    private void onSelectClicked(View v) {
        ClickCounter.count++;
        Intent intent;
        if (selectedPhotos.size() != 0) {

            switch (ClickCounter.mode) {
                case 1 -> {
                    intent = new Intent(PhotoPickerActivity.this, CropPhotoActivity.class);
                    intent.putExtra("SELECTED_PHOTOS", selectedPhotos.get(0));
                    startActivity(intent);
                }
                case 2, 4, 5 -> {
                    intent = new Intent(PhotoPickerActivity.this, CropPhotoActivity.class);
                    intent.putExtra("SELECTED_PHOTOS", selectedPhotos.get(0));
                    startActivity(intent);
                }
                case 3 -> {
                    // Needs at least two paths. With one path the toast shows and nothing starts.
                    if (selectedPhotos.size() > 1) {
                        intent = new Intent(PhotoPickerActivity.this, CollageViewActivity.class);
                        intent.putStringArrayListExtra("KEY_DATA_RESULT", selectedPhotos);
                        startActivity(intent);
                    } else
                        Toast.makeText(this, "Please select more than 2 image", Toast.LENGTH_SHORT).show();

                }
                case 6 -> {
                    try {

                        // Depends on a CollageViewActivity instance being available. If this call
                        // throws, finish() is skipped and the picker stays open.
                        CollageViewActivity.getInstance().loadImageFromPath(selectedPhotos.get(0));

                        finish();
                    } catch (Exception e) {

                    }
                }
                case 7 -> {
                    // Returns RESULT_OK with the first path under SELECTED_PHOTOS to whichever
                    // activity is waiting for this result.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("SELECTED_PHOTOS", selectedPhotos.get(0));
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        } else {
            Toast.makeText(this, "Please select Image First.", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * The tappedPosition argument is unused; it repeats position.
     */
    private void onPhotoItemChosen(int max, int tappedPosition, PickerPhoto photo, int position) {

        // max comes from MAX_COUNT, which defaults to 9. For example, with max 9 and 9 paths held,
        // a tenth tap only shows the toast and the list stays the same.
        if (selectedPhotos.size() >= max)
            Toast.makeText(this, "can't select more than " + max + " image", Toast.LENGTH_SHORT).show();
        else {
            selectedPhotos.add(photo.getPath());
            // A new adapter and layout manager are set on every pick, and both read the shared
            // selectedPhotos list.
            adapter = new PhotoPickerAdapter(PhotoPickerActivity.this, selectedPhotos);
            selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            selectedRecycler.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        }


    }

    /**
     * Uses the ad unit id from MyApplication. On success showNativeAd fills the container. On
     * failure only the status text is hidden, and the container stays as it was.
     */
    public final void loadAds() {
        AdLoader.Builder builder = new AdLoader.Builder(this, MyApplication.getNativeId());
        builder.forNativeAd(this::showNativeAd);
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adStatusText.setVisibility(View.GONE);
            }
        });
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers the asset views by their ids in small_native and fills them. setNativeAd runs
     * last, after every asset is set.
     */
    public void populateAdView(NativeAd nativeAd, NativeAdView adView) {

        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));


        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());


        // A missing body or call to action is made INVISIBLE, which keeps its space. A missing
        // icon is made GONE, which collapses it.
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
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        adView.setNativeAd(nativeAd);
    }


    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so a caller waiting on mode 7 gets RESULT_CANCELED.
        finish();
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults when the extra is absent: camera shown, GIFs hidden, preview enabled.
        boolean camera = getIntent().getBooleanExtra("SHOW_CAMERA", true);
        boolean gif = getIntent().getBooleanExtra("SHOW_GIF", false);
        boolean previewEnabled = getIntent().getBooleanExtra("PREVIEW_ENABLED", true);

        setContentView(R.layout.__picker_activity_photo_picker);


        adContainer = findViewById(R.id.bottom_adsContainer);
        adStatusText = findViewById(R.id.text_ads_gallry);

        loadAds();

        selectedRecycler = findViewById(R.id.recyclerselected);
        selectButton = findViewById(R.id.select);

        selectButton.setOnClickListener(this::onSelectClicked);

        // The column count defaults to 3. ORIGINAL_PHOTOS is null when the caller did not supply
        // it.
        int max = getIntent().getIntExtra("MAX_COUNT", 9);
        int columns = getIntent().getIntExtra("column", 3);
        ArrayList<String> originalPhotos = getIntent().getStringArrayListExtra("ORIGINAL_PHOTOS");
        String TAG = "tag";
        // After recreation the fragment manager restores the fragment under this tag, so it is
        // reused instead of a second one being added.
        PickerFragment fragment = (PickerFragment) getSupportFragmentManager().findFragmentByTag(TAG);

        if (fragment == null) {
            fragment = PickerFragment.newInstance(camera, gif, previewEnabled, columns, max, originalPhotos);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment, TAG);

            ft.commit();

            // Applies the commit immediately instead of later, before the fragment's adapter is
            // read below.
            getSupportFragmentManager().executePendingTransactions();
        }
        // Runs on both paths, new and restored, so the listener is attached again after
        // recreation.
        fragment.getPhotoAdapter().setOnPhotoSelectListener((position, photo, index) -> onPhotoItemChosen(max, position, photo, index));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Returns true to show the options menu, but no menu items are inflated.
        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Null until an ad has loaded.
        if (nativeAd != null) {
            nativeAd.destroy();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        // The home (up) button closes the picker without a result.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the chosen photo paths in the strip, each with a remove button. The list passed in is
     * used directly, not copied.
     */
    public static class PhotoPickerAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
        public final ArrayList<String> photoPaths;
        public final Context context;


        public PhotoPickerAdapter(Context c, ArrayList<String> photoPaths) {
            this.photoPaths = photoPaths;
            context = c;
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.pick_image_adapter, parent, false));
        }

        /**
         * Removes the path from the shared list and redraws every row.
         */
        private void removePhoto(int position, View view) {
            photoPaths.remove(position);
            notifyDataSetChanged();
        }

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onBindViewHolder(PhotoViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Glide loads each path and shows the placeholder drawable until the image is ready.
            Glide.with(context).load(photoPaths.get(position)).placeholder(R.drawable.placeholder)
                    .into(holder.photoView);
            holder.removeView.setOnClickListener(v -> removePhoto(position, v));
        }


        @Override
        public int getItemCount() {
            return photoPaths.size();
        }
    }

}
