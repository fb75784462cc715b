/*
 * A HorizontalScrollView whose one child is a horizontal LinearLayout holding a TextView tab per
 * pager page. setViewPager fills that strip from the adapter, gives each tab a click listener that
 * moves the pager, and adds a page-change listener. Both page changes and the first set-up end in
 * selectTab, which recolours every tab and then scrolls the chosen one to the middle.
 */
package com.lantalor.app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable strip of tabs, one per page of a ViewPager, labelled with the adapter's page
 * titles. Tapping a tab shows its page; the selected page's tab is highlighted and scrolled into
 * view.
 */
public class SlidingTabLayoutNew extends HorizontalScrollView {

    /**
     * Child index equals page position, which selectTab and the click listeners rely on.
     */
    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;

    public SlidingTabLayoutNew(Context context) {
        this(context, null);
    }

    public SlidingTabLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport lets a few weighted tabs stretch to the full width instead of shrinking to
        // their text.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds one tab per page from the pager's adapter; the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Old tabs are removed so a second call does not duplicate them.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // 12 dp in pixels, e.g. 24 px on a screen with density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Highlights the pager's current page at once, since no page-change event fires for it.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.white : R.color.history_tabtext));
            tab.setBackgroundColor(ContextCompat.getColor(getContext(), selected ? R.color.colorAccent : R.color.colorPrimary));
        }
        // getChildAt returns null for a position with no tab, and then no scrolling is done.
        final View selectedTab = mTabStrip.getChildAt(position);
        if (selectedTab != null) {
            // Posted so the tab's position and width are read after layout; a freshly built tab
            // can still report 0 here.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: left 300, tab width 100, view width 400 gives 300 - 150 =
                    // 150; a negative result is clamped to 0 by the scroll view.
                    smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
                }
            });
        }
    }
}
