/*
 * Shows a tabbed sticker picker with six category tabs over a ViewPager whose pages come from
 * StickerFragmentAdapter. setupTabs builds the tabs first, then sizes the adapter from the tab
 * count. It links the two widgets both ways, so swiping moves the tab indicator and tapping a tab
 * moves the pager. A static field exposes the running instance to other code until it is
 * destroyed.
 */
package traditional.couple.suit.editor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.adapter.StickerFragmentAdapter;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;

public class BeardoActivity extends AppCompatActivity {
    /**
     * Points to the last instance that ran setupTabs; it is cleared when that instance is destroyed.
     */
    public static BeardoActivity activeInstance;

    public final void setupTabs() {
        final TabLayout tabs = findViewById(R.id.tab_layout);

        findViewById(R.id.backBtn).setOnClickListener(this::onBackClick);

        // Tab positions map one to one onto pager positions, and the tab count sizes the adapter,
        // so a tab added here also adds a page.
        TabLayout.Tab tab = tabs.newTab();
        tab.setText("mustache");
        tabs.addTab(tab);
        tab = tabs.newTab();
        tab.setText("beard");
        tabs.addTab(tab);
        tab = tabs.newTab();
        tab.setText("cap");
        tabs.addTab(tab);
        tab = tabs.newTab();
        tab.setText("googles");
        tabs.addTab(tab);
        tab = tabs.newTab();
        tab.setText("hair style");
        tabs.addTab(tab);
        tab = tabs.newTab();
        tab.setText("tatoos");
        tabs.addTab(tab);

        tabs.setSelectedTabIndicatorColor(Color.parseColor("#391eab"));
        tabs.setTabTextColors(Color.parseColor("#727272"), Color.parseColor("#7400ff"));
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);

        ViewPager viewPager = findViewById(R.id.pager);
        StickerFragmentAdapter tabsAdapter = new StickerFragmentAdapter(getSupportFragmentManager(), tabs.getTabCount());
        viewPager.setAdapter(tabsAdapter);
        // With six pages this gives a limit of 5, which keeps every page loaded. A count of one or
        // less still passes 1.
        viewPager.setOffscreenPageLimit(tabsAdapter.getCount() > 1 ? tabsAdapter.getCount() - 1 : 1);
        // Pager-to-tabs link: swiping updates the selected tab; the listener below does the
        // reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab selectedTab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab selectedTab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab selectedTab) {
                // The tab's position is used directly as the page index.
                viewPager.setCurrentItem(selectedTab.getPosition());
            }
        });
        // Assigned last, so the static reference appears only once the tabs and pager are wired.
        activeInstance = this;
    }

    private void onBackClick(View view) {
        ClickCounter.count++;
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_beardo);
        setupTabs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points here, so a newer instance keeps its own.
        if (activeInstance == this) {
            activeInstance = null;
        }
    }
}
