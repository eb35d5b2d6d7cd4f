package traditional.couple.suit.editor.backgroundapi;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * One Fragment_AllOne page per background category, in the order of Fragment_Background.data; the
 * category names are the page titles, which become the tab labels.
 */
public class Adapter_BGpager extends FragmentStatePagerAdapter {
    public final int count;

    /**
     * tabCount should not be more than Fragment_Background.data holds.
     */
    public Adapter_BGpager(FragmentManager fm, int tabCount) {
        super(fm);
        this.count = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Indexes Fragment_Background.data by position, so the list must be filled and in tab
        // order before pages are built.
        return Fragment_AllOne.getInstance(position, Fragment_Background.data.get(position).getCategory_name());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Fragment_Background.data.get(position).getCategory_name();
    }

    @Override
    public int getCount() {
        return count;
    }
}
