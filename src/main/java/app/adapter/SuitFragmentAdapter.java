/*
 * Supplies the pages of a suit pager. Indexes 0 to 3 map to OfflineSuitFragment, PrewedFragment,
 * TraditionalFragment and WeddingFragment, and a new instance is created whenever the state-saving
 * pager asks for a page.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.sticker.ui.OfflineSuitFragment;
import app.sticker.ui.PrewedFragment;
import app.sticker.ui.TraditionalFragment;
import app.sticker.ui.WeddingFragment;

/**
 * Suit fragment adapter
 */
public class SuitFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count chosen by the caller; any index past 3 gets null from getItem, so the count must
     * be at most 4.
     */
    public final int pageCount;

    /**
     * Instantiates a new Suit fragment adapter.
     * @param fm    the fm
     * @param count the count
     */
    public SuitFragmentAdapter(FragmentManager fm, int count) {
        super(fm);
        this.pageCount = count;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new OfflineSuitFragment();
            case 1:
                return new PrewedFragment();
            case 2:
                return new TraditionalFragment();
            case 3:
                return new WeddingFragment();
            default:
                return null;
        }
    }

}
