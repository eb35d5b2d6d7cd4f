/*
 * Shows the image for one pager page and can attach zoom handling to it. On view creation it
 * restores a saved bitmap and zoom flag, then asks its LoaderHolder's loader to fill the
 * ImageView. When loading reports back, zoom is created again from the fragment arguments. The key
 * "zoom" holds the zoom flag in both the arguments and the saved state, where it records whether a
 * ZoomController exists.
 */
package app.zoom.pager;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.common.ui.ZoomController;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.utils.NonSwipeableViewPager;

public class ZoomFragment extends Fragment {
    private ImageView imageView;
    private ZoomController zoomHelper;
    private LoaderHolder loader;
    private NonSwipeableViewPager pager;

    private boolean hasPager() {
        return pager != null;
    }

    private void restoreZoom() {
        if (getArguments() != null) {
            initZoom(getArguments());
        }
    }

    private void loadImage() {
        if (loader != null) {
            // The loader arrives only through setLoader; when it is null the page shows only a
            // bitmap restored from saved state.
            loader.getLoader().load(getActivity(), imageView, this::restoreZoom);
        }
    }

    public void setLoader(LoaderHolder loader) {
        this.loader = loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.image_fragment, container, false);
        imageView = view.findViewById(R.id.backgroundImage);
        // Looked up in the activity and null when its layout has no such view, which hasPager
        // checks.
        pager = requireActivity().findViewById(R.id.viewPager);

        if (savedInstanceState != null) {
            imageView.setImageBitmap(savedInstanceState.getParcelable("image"));
            initZoom(savedInstanceState);
        }

        loadImage();
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (hasPager()) {
            outState.putBoolean("isLocked", pager.isLocked());
        }
        // Only a bitmap is kept: with no image yet, or any other drawable, none is saved and a
        // recreated page starts empty.
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            outState.putParcelable("image", ((BitmapDrawable) imageView.getDrawable()).getBitmap());
        }
        // Records whether a ZoomController exists rather than the original argument, so a restored
        // page zooms only if zoom had been created.
        outState.putBoolean("zoom", zoomHelper != null);
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates a ZoomController on the image only when the bundle's "zoom" flag is true; a missing
     * key reads as false.
     */
    private void initZoom(Bundle arguments) {
        if (arguments.getBoolean("zoom")) {
            zoomHelper = new ZoomController(imageView);
        }
    }

}
