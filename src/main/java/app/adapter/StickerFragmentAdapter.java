/*
 * Supplies the pages of a sticker pager. For indexes 0 to 5 it creates, in order,
 * MustacheStickerFragment, BeardStickerFragment, CapStickerFragment, GoggleStickerFragment,
 * HairStickerFragment and TattooStickerFragment. FragmentStatePagerAdapter may destroy pages that
 * are off screen and call getItem again later, so each call returns a new fragment.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.sticker.ui.BeardStickerFragment;
import app.sticker.ui.CapStickerFragment;
import app.sticker.ui.GoggleStickerFragment;
import app.sticker.ui.HairStickerFragment;
import app.sticker.ui.MustacheStickerFragment;
import app.sticker.ui.TattooStickerFragment;

/**
 * Sticker fragment adapter
 */
public class StickerFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Set by the caller and never checked; a count above 6 makes getItem return null for the extra
     * pages.
     */
    public final int pageCount;

    /**
     * Instantiates a new Sticker fragment adapter.
     * @param fm    the fm
     * @param count the count
     */
    public StickerFragmentAdapter(FragmentManager fm, int count) {
        super(fm);
        this.pageCount = count;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Example: page 2 yields a new CapStickerFragment.
        switch (position) {
            case 0:
                return new MustacheStickerFragment();
            case 1:
                return new BeardStickerFragment();
            case 2:
                return new CapStickerFragment();
            case 3:
                return new GoggleStickerFragment();
            case 4:
                return new HairStickerFragment();
            case 5:
                return new TattooStickerFragment();
            default:
                return null;
        }
    }
}
