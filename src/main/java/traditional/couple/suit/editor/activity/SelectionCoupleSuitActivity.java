/*
 * Lets the user choose an outfit category from four tabs whose pages come from SuitFragmentAdapter
 * in a ViewPager. setupTabs adds and styles the tabs, then links the two widgets in both
 * directions: swiping a page moves the tab selection, and tapping a tab moves the pager.
 */
package traditional.couple.suit.editor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.adapter.SuitFragmentAdapter;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;

public class SelectionCoupleSuitActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_selection_couple_suit);
        setupTabs();

    }



    /**
     * The tabs are added before the adapter is created because the adapter receives
     * tabLayout.getTabCount(), which is 4 here. Adding or removing a tab changes the page count to
     * match.
     */
    public final void setupTabs() {
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        findViewById(R.id.ivBackview).setOnClickListener(this::onBackClicked);

        TabLayout.Tab newTab = tabLayout.newTab();
        newTab.setText("Offline");
        tabLayout.addTab(newTab);

        newTab = tabLayout.newTab();
        newTab.setText("Pre-Wedding");
        tabLayout.addTab(newTab);

        newTab = tabLayout.newTab();
        newTab.setText("Traditional");
        tabLayout.addTab(newTab);

        newTab = tabLayout.newTab();
        newTab.setText("Wedding");
        tabLayout.addTab(newTab);
        // The indicator and the selected tab text share the same purple; unselected tab text is
        // grey.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#391eab"));
        int selectedColor = Color.parseColor("#391eab");
        int normalColor = Color.parseColor("#727272");
        tabLayout.setTabTextColors(normalColor, selectedColor);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new SuitFragmentAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Only selection moves the pager; reselecting or unselecting a tab does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

        });
    }

    /**
     * This class does not override onBackPressed, so the platform's default back handling closes
     * the screen.
     */
    private void onBackClicked(View view) {
        ClickCounter.count++;
        onBackPressed();
    }
}
