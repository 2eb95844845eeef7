/*
 * Keeps action bar tabs and a ViewPager on the same position and creates one fragment per tab on
 * demand. addTab appends to two parallel lists, fragment class names and tab ids, so a list index
 * equals the tab position and the page index. A page change pushes the selection to the action
 * bar, and a tab selection pushes it to the pager. When scrolling settles, the InfoCDR activity is
 * told which pages to show and to refresh its menu.
 */
package com.meltaria.voip.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;

import com.meltaria.voip.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects a ViewPager with the action bar tabs. It listens to changes in tabs and switches
 * to the matching page in the ViewPager whenever the selected tab changes, and selects the
 * matching tab when the page changes.
 */
final class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener,
        ActionBar.TabListener {

    private final Context context;
    private final ActionBar actionBar;
    private final ViewPager viewPager;
    /** Fragment class names, one per tab. */
    private final List fragmentClasses = new ArrayList();
    /**
     * Ids chosen by the caller, parallel to fragmentClasses; index i holds the id passed with the
     * i-th addTab.
     */
    private final List tabIds = new ArrayList();
    /**
     * -1 means no page recorded yet. previousPage holds the page settled on when scrolling last
     * went idle.
     */
    private int previousPage = -1;
    private int currentPage = -1;
    final InfoCDR infoCdr;

    public TabPagerAdapter(final InfoCDR infoCDR, final FragmentActivity supportActivity, final ActionBar actionBar,
            final ViewPager viewPager) {
        super(supportActivity.getSupportFragmentManager());
        infoCdr = infoCDR;
        context = supportActivity;
        this.actionBar = actionBar;
        this.viewPager = viewPager;
        // The adapter registers itself on the pager as both data source and page-change listener.
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    public Integer getFirstTabIndex() {
        // Returns the position of the first tab added with id 0, or null if there is none. For
        // example, ids [3, 0, 0] give 1. The int 0 is autoboxed to Integer, so indexOf matches the
        // stored ids.
        final int idx = tabIds.indexOf(0);
        return idx >= 0 ? Integer.valueOf(idx) : null;
    }

    public Integer getTabIdAt(final int position) {
        // An out-of-range position gives null instead of throwing; with three tabs, both 3 and -1
        // return null.
        if ((position >= 0) && (position < tabIds.size())) {
            return (Integer) tabIds.get(position);
        } else {
            return null;
        }
    }

    public void addTab(final ActionBar.Tab tab, final Class clss, final int id) {
        fragmentClasses.add(clss.getName());
        tabIds.add(Integer.valueOf(id));
        // Setting this as the tab listener routes tab clicks to onTabSelected, and
        // notifyDataSetChanged makes the pager pick up the new count.
        actionBar.addTab(tab.setTabListener(this));
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    @Override
    public Fragment getItem(final int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet. The
        // class named at that index is then created with an empty argument bundle.
        return Fragment.instantiate(context, (String) fragmentClasses.get(position), new Bundle());
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        switch (state) {
        // Acts only once scrolling settles. Example: a swipe from page 0 to 1 sets currentPage to
        // 1. At idle, showFragment(0) and then showFragment(1) run, the menu is invalidated, and
        // previousPage becomes 1. Each call is skipped while its value is still -1.
        case ViewPager.SCROLL_STATE_IDLE:
            if (previousPage >= 0) {
                infoCdr.showFragment(previousPage);
            }
            if (currentPage >= 0) {
                infoCdr.showFragment(currentPage);
            }
            infoCdr.supportInvalidateOptionsMenu();
            previousPage = currentPage;
            break;
        }
    }

    @Override
    public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
        /* Nothing to do. */
    }

    @Override
    public void onPageSelected(final int arg0) {
        // Selecting the tab fires onTabSelected, which compares against the pager's current item
        // before moving it.
        actionBar.setSelectedNavigationItem(arg0);
        if (previousPage == arg0) {
            AppLog.d("InfoCDR", "Previous position and next position became same (" + arg0 + ")");
        }
        currentPage = arg0;
    }

    @Override
    public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        /* Nothing to do. */
    }

    @Override
    public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        // The pager is moved, with smooth scrolling, only when the tab's position differs from the
        // page shown.
        if (viewPager.getCurrentItem() != tab.getPosition()) {
            viewPager.setCurrentItem(tab.getPosition(), true);
        }
    }

    @Override
    public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        /* Nothing to do. */
    }
}
