package traditional.couple.suit.editor.saleenalib.mylib.scrollgalleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import app.zoom.pager.LoaderHolder;
import app.zoom.pager.ZoomPagerAdapter;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.utils.NonSwipeableViewPager;

/**
 * Shows photos one at a time in a pager of ZoomFragments over a strip of thumbnails; a tap on a
 * thumbnail shows that photo. The thumbnail size, zoom and fragment manager are set before the
 * media is added.
 */
public class ScrollGalleryView extends LinearLayout {
    private final NonSwipeableViewPager viewPager;
    private final LinearLayout thumbnailContainer;
    private final List<LoaderHolder> mediaList = new ArrayList<>();
    private ZoomPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    private int thumbnailSize;
    private boolean zoom;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.scroll_gallery_view, this, true);
        viewPager = findViewById(R.id.viewPager);
        thumbnailContainer = findViewById(R.id.thumbnails_container);
    }

    /**
     * Width and height of each thumbnail, in pixels.
     */
    public void setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    /**
     * Whether the shown photo can be pinch-zoomed.
     */
    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Adds the photos after those already shown, each with its thumbnail.
     */
    public void addMedia(List<LoaderHolder> media) {
        for (LoaderHolder item : media) {
            mediaList.add(item);
            // The index is fixed when the thumbnail is made, so a tap always opens the page of
            // this item, counted across all earlier addMedia calls.
            addThumbnail(item, mediaList.size() - 1);
        }
        // The fragment manager and zoom are read only here, when the first batch makes the
        // adapter, so they must be set before that call; later setZoom calls do not reach it.
        if (pagerAdapter == null) {
            pagerAdapter = new ZoomPagerAdapter(fragmentManager, mediaList, zoom);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void addThumbnail(LoaderHolder item, int position) {
        ImageView thumbnail = new ImageView(getContext());
        // The size is read as each thumbnail is made: a later setThumbnailSize changes only
        // thumbnails added after it, and a size of 0 gives thumbnails with no size.
        LayoutParams params = new LayoutParams(thumbnailSize, thumbnailSize);
        // These margins are in pixels, not dp.
        params.setMargins(4, 0, 4, 0);
        thumbnail.setLayoutParams(params);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setOnClickListener(v -> viewPager.setCurrentItem(position, true));
        thumbnailContainer.addView(thumbnail);
        item.getLoader().loadPlaceholder(getContext(), thumbnail, () -> { });
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int position) {
        // Unlike a thumbnail tap, this jumps to the page without the scroll animation.
        viewPager.setCurrentItem(position, false);
    }
}
