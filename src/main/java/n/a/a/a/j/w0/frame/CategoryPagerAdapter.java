/*
 * Supplies one StickerFragment per category to the pager, titled with the category name. The page
 * count is fixed at construction, and categoryNames is the caller's own list, so it must hold at
 * least that many names.
 */
package n.a.a.a.j.w0.frame;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import n.a.a.a.j.w0.category.StickerFragment;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    public final int count;
    public final ArrayList<String> categoryNames;

    public CategoryPagerAdapter(Context context, FragmentManager fm, int tabCount, final ArrayList<String> categoryNames) {
        super(fm);
        this.count = tabCount;
        this.categoryNames = categoryNames;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a fresh fragment each time the pager asks, passing the position and name at that
        // index.
        return StickerFragment.getInstance(position, categoryNames.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categoryNames.get(position);
    }

    @Override
    public int getCount() {
        return count;
    }
}
