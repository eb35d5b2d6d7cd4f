/*
 * Supplies one ZoomFragment per LoaderHolder to a ViewPager, giving each fragment its holder and a
 * "zoom" argument copied from the adapter-wide flag. Because it is a FragmentStatePagerAdapter,
 * getItem builds a new fragment on every call rather than reusing one.
 */
package app.zoom.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ZoomPagerAdapter extends FragmentStatePagerAdapter {
    private final List<LoaderHolder> items;
    private boolean zoomEnabled = true;

    public ZoomPagerAdapter(FragmentManager fm, List<LoaderHolder> items, boolean zoomEnabled) {
        super(fm);
        this.items = items;
        this.zoomEnabled = zoomEnabled;
    }

    private Fragment createFragment(LoaderHolder loaderHolder) {
        ZoomFragment result = new ZoomFragment();
        result.setLoader(loaderHolder);

        Bundle arguments = new Bundle();
        // Goes into the arguments Bundle rather than a field, so the fragment can read it back
        // through getArguments.
        arguments.putBoolean("zoom", this.zoomEnabled);
        result.setArguments(arguments);
        return result;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past the end of the list return null instead of throwing.
        if (position < items.size()) {
            return createFragment(items.get(position));
        } else {
            return null;
        }
    }
}
