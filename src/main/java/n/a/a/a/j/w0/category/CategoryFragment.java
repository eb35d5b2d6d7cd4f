/*
 * Shows sticker categories as tabs, with one pager page per category. With a network it fetches
 * the category list as JSON through Volley, keeps each category in memory, writes it through
 * DataHelper, and then builds the tabs and the pager. Offline it rebuilds the tabs from rows that
 * DataHelper already stored. In both cases the progress layout fades out 200 ms after the pages
 * are set. init must run first, because the fetch callback uses the views and lists it sets up.
 */
package n.a.a.a.j.w0.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import app.core.shared.base.editor.AppState;
import app.core.shared.base.editor.stickermodule.model.CategoryModel;
import n.a.a.a.j.w0.frame.CategoryPagerAdapter;
import app.touch.ClickCounter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.new_collage.sticker_module.DataHelper;
import traditional.couple.suit.editor.new_collage.sticker_module.ViewAnimation;

public class CategoryFragment extends Fragment {

    /**
     * Callback the host supplies through setListener; goBack calls it, so it must be set before
     * goBack runs.
     */
    public interface StickerSelectListener {
        void onStickerSelectFragmentCancel();
    }

    /**
     * Self reference used when the done button hides this fragment in a transaction.
     */
    public final CategoryFragment owner = this;

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ImageView doneButton;

    public LinearLayout progressLayout;
    public TextView internetText;

    /**
     * Tab titles in order; the pager adapter receives this same list, so index i here names page
     * i.
     */
    public final ArrayList<String> categoryNames = new ArrayList<>();

    public StickerSelectListener listener;

    public DataHelper dataHelper;
    public CategoryPagerAdapter pagerAdapter;
    /**
     * Static, so every instance shares it; init replaces it with an empty list each time a view is
     * created.
     */
    public static ArrayList<CategoryModel> categories;

    public void setListener(StickerSelectListener listener) {
        this.listener = listener;
    }

    private void fadeOutProgress() {
        ViewAnimation.fadeOut(progressLayout);
    }

    public void goBack(){
        listener.onStickerSelectFragmentCancel();
    }

    /**
     * Hides the fragment instead of removing it, so its views and loaded categories remain for the
     * next show; nothing happens when no fragment manager is attached.
     */
    private void onDoneClick(View view) {
        ClickCounter.count++;

        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(owner);
            transaction.commit();
        }
    }

    @SuppressLint("SetTextI18n")
    public void init(View view) {
        // Reset before either branch, so a fetch appends only this load's categories.
        categories = new ArrayList<>();
        dataHelper = new DataHelper(getContext());

        viewPager = view.findViewById(R.id.bottom_sheet_viewpager);
        tabLayout = view.findViewById(R.id.bottom_sheet_tabs);
        doneButton = view.findViewById(R.id.btn_s_done);
        progressLayout = view.findViewById(R.id.lyt_progress);
        internetText = view.findViewById(R.id.txtinternet);
        PreferenceManager.getDefaultSharedPreferences(getContext());

        // The two paths differ in timing: online returns at once and parseCategories builds the
        // tabs later, while offline builds them here from stored rows.
        if (isOnline(requireActivity())) {
            fetchCategories();
        } else {
            Cursor result = dataHelper.getAllStickerRows();

            if (result != null) {
                // moveToFirst is false on an empty cursor, so no names are read and the
                // empty-state text is shown below.
                if (result.moveToFirst()) {
                    do {
                        // The value in column 4 of each stored row becomes a tab title.
                        categoryNames.add(result.getString(4));
                    } while (result.moveToNext());
                }
                result.close();

                for (int i = 0; i < categoryNames.size(); i++) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText(categoryNames.get(i));
                    tabLayout.addTab(tab);
                }

                // The page count is fixed to the current tab count, which equals
                // categoryNames.size() because one tab was added per name.
                pagerAdapter = new CategoryPagerAdapter(getActivity(), getFragmentManager(), tabLayout.getTabCount(), categoryNames);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setAdapter(pagerAdapter);

                // Keeps all but one page alive around the current page, with a minimum of one: 5
                // pages give 4, and 1 page gives 1.
                int limit = (pagerAdapter.getCount() > 1 ? pagerAdapter.getCount() - 1 : 1);
                viewPager.setOffscreenPageLimit(limit);

                // This call replaces the limit set above, so three pages on each side is the limit
                // in effect.
                viewPager.setOffscreenPageLimit(3);
                // Reopens the category last selected, as held in AppState.
                viewPager.setCurrentItem(AppState.selectedCategoryPosition);

                // The short delay lets the pager lay out before the progress layout fades.
                if (categoryNames.size() > 0)
                    new Handler().postDelayed(this::fadeOutProgress, 200);
                else
                    internetText.setText("Please Check Internet Connection");
            }
        }

        // Links tabs and pager so that selecting either one moves the other; once an adapter is
        // set, the tab strip follows its page titles.
        tabLayout.setupWithViewPager(viewPager);

        doneButton.setOnClickListener(this::onDoneClick);
    }

    /**
     * Queues a GET for the category list. The response goes to parseCategories, and an error only
     * prints its stack trace, which leaves the progress layout showing.
     */
    public final void fetchCategories() {
        String CATEGORY_URL = "https://sticker-server.example/category";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, CATEGORY_URL, null, this::parseCategories, Throwable::printStackTrace);
        Volley.newRequestQueue(requireContext()).add(jsObjRequest);
    }

    /**
     * Expects an object whose data array holds objects with four string fields. getString throws
     * JSONException for a missing field, which ends parsing at that item: earlier items stay
     * listed and stored, but no tabs are built.
     */
    private void parseCategories(JSONObject response) {
        try {
            JSONArray jsonArray = response.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String smallThumb = jsonObject.getString("category_small_thumb");
                String zipUrl = jsonObject.getString("category_zip_url");
                String categoryName = jsonObject.getString("category_name");
                String bigThumb = jsonObject.getString("category_big_thumb");

                CategoryModel category = new CategoryModel();
                category.setSmallThumb(smallThumb);
                category.setZipUrl(zipUrl);
                category.setName(categoryName);
                category.setBigThumb(bigThumb);

                try {
                    categoryNames.add(categoryName);
                    categories.add(category);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each category is also written through DataHelper so the offline path can read it
                // back later.
                dataHelper.Insert(smallThumb, bigThumb, zipUrl, categoryName);
            }

            try {
                // Both lists gained one entry per item above, so index i names the same category
                // in each.
                for (int i = 0; i < categories.size(); i++) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText(categoryNames.get(i));
                    tabLayout.addTab(tab);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            try {
                // Here the pages are hosted by the child fragment manager, unlike the offline
                // path.
                pagerAdapter = new CategoryPagerAdapter(getActivity(), getChildFragmentManager(), tabLayout.getTabCount(), categoryNames);

                int limit = (pagerAdapter.getCount() > 1 ? pagerAdapter.getCount() - 1 : 1);
                viewPager.setOffscreenPageLimit(limit);

                pagerAdapter.notifyDataSetChanged();
                viewPager.setAdapter(pagerAdapter);

                viewPager.setOffscreenPageLimit(3);
                viewPager.setCurrentItem(AppState.selectedCategoryPosition);

                // Fades out the progress layout once pages exist; if anything above throws, the
                // catch leaves it visible.
                new Handler().postDelayed(this::hideProgressLayout, 200);

            } catch (Exception e) {
                e.getMessage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void hideProgressLayout() {
        ViewAnimation.fadeOut(progressLayout);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewItem = inflater.inflate(R.layout.stick_catego_lay, container, false);

        init(viewItem);

        return viewItem;
    }

    /**
     * True only when an active network exists and reports itself connected. init checks it once,
     * so a later change in connectivity does not switch paths.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected();
    }
}
