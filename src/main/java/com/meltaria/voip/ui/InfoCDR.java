/*
 * Hosts the call history screen as two action bar tabs, outbound and inbound, paged by a
 * TabPagerAdapter that maps pages to tab ids 0 and 1. onAttachFragment caches the two history
 * fragments as they attach, so showFragment can map the current page to a fragment by tab id.
 * restoreSelectedTab runs from onCreate and onNewIntent. onResume then applies the ThemeHelper
 * theme by walking the visible views next to the content area and restyling the tab icons, the tab
 * dividers and the backgrounds.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.utils.UtilityWrapper;
import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;
import com.meltaria.voip.utils.ThemeHelper;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class InfoCDR extends SherlockFragmentActivity {
	private final String TAG = "InfoCDR";
	private OutboundCallHistoryFragment outboundFragment;
	private InboundCallHistoryFragment inboundFragment;

	private ViewPager viewPager;
	private TabPagerAdapter tabsAdapter;

	/**
	 * Set to 0 by restoreSelectedTab, and cleared by onAttachFragment when the attaching
	 * fragment's tab is the current one.
	 */
	Integer selectedTab = null;
	// Collects the visible leaf views below the given view, used for theming
	private ArrayList collectVisibleViews(View v) {
		ArrayList result = new ArrayList();
		// Works depth-first in child order: a view that is not VISIBLE is dropped with its whole
		// subtree, a visible group adds its children's leaves, and a visible leaf adds itself. A
		// visible group holding a visible ImageView and a GONE TextView yields just the ImageView.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof ViewGroup) {
				for (int count = 0; count < ((ViewGroup) v).getChildCount();
						count++) {
					result
					.addAll(collectVisibleViews(((ViewGroup) v).getChildAt(count)));
				}
			} else {
				result.add(v);
			}
		}
		return result;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		int currentFragIndex = -1;
		// The index stays -1 until the pager exists, and the tab id found for it is compared below
		// only after a null check.
		if (viewPager != null) currentFragIndex = viewPager.getCurrentItem();
		Integer currentTabId = null;
		if (tabsAdapter != null) {
			currentTabId = tabsAdapter.getTabIdAt(currentFragIndex);
		}
		if (fragment instanceof OutboundCallHistoryFragment) {
			outboundFragment = (OutboundCallHistoryFragment) fragment;
			// The selection is cleared only when it equals the current page's tab id and that id
			// is this fragment's own, 0 for outbound here and 1 for inbound below.
			if (selectedTab == currentTabId && currentTabId != null && currentTabId == 0) {
				selectedTab = null;
			}
		} else if (fragment instanceof InboundCallHistoryFragment) {
			inboundFragment = (InboundCallHistoryFragment) fragment;
			if (selectedTab == currentTabId && currentTabId != null && currentTabId == 1) {
				selectedTab = null;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info_cdr);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		Tab tab1 = actionBar.newTab().setContentDescription(R.string.cdr_outpag).setIcon(R.drawable.tab_outbound);  
		Tab tab2 = actionBar.newTab().setContentDescription(R.string.cdr_inbdid).setIcon(R.drawable.tab_inbound);   

		viewPager = (ViewPager) findViewById(R.id.tabhost);

		tabsAdapter = new TabPagerAdapter(this, this, getSupportActionBar(), viewPager);

		tabsAdapter.addTab(tab1, OutboundCallHistoryFragment.class, 0);
		tabsAdapter.addTab(tab2, InboundCallHistoryFragment.class, 1);

		restoreSelectedTab();
	}

	void showFragment(int fragIndex) {
		try {
			// Tab id 0 picks the cached outbound fragment and 1 the inbound one; a null or any
			// other id throws, and the catch turns that into a log line so the caller carries on.
			Integer currentTabId = tabsAdapter.getTabIdAt(fragIndex);
			if (currentTabId != null) {
				SherlockFragment fragTemp = null;
				switch (currentTabId) {
					case 0: fragTemp = outboundFragment; break;
					case 1: fragTemp = inboundFragment; break;
					default: throw new IllegalStateException("Unknown fragment index: " + fragIndex);
				}
				if (fragTemp instanceof MarkerInterface) {
				}
			} else {
				throw new IllegalStateException("Unknown fragment index: " + fragIndex);
			}
		} catch (IllegalStateException e) {
			AppLog.error(TAG, "Fragment not anymore managed");
		}
	}

	private void restoreSelectedTab() {
		ActionBar bar = getSupportActionBar();
		// selectedTab always ends up as 0. With an index, the tab at that position is selected and
		// tabIndex is reset to 0 before being stored; with no index, or no tab at that position,
		// the else branch stores 0.
		Integer tabIndex = tabsAdapter.getFirstTabIndex();
		Tab tabToSelect = null;
		if (tabIndex != null) {
			tabToSelect = bar.getTabAt(tabIndex);
			tabIndex = 0;
		}
		if (tabToSelect != null) {
			bar.selectTab(tabToSelect);
			selectedTab = tabIndex;
		} else {
			selectedTab = 0;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		restoreSelectedTab();
	}

	@Override
	protected void onResume() {
		AppLog.debug(TAG, "On Resume SIPHOME");

		super.onResume();
		showFragment(viewPager.getCurrentItem());


		ThemeHelper themeHelper = ThemeHelper.getInstance(this);
		// Theming is optional: without a ThemeHelper or an action bar the method stops here, after
		// the fragment lookup above.
		if (themeHelper == null) return;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) return;
		
		View contentView = getWindow().getDecorView().findViewById(android.R.id.content);

		// The tab views are searched for under the first child of the content view's parent, and
		// its visible leaves are collected in layout order.
		ViewGroup vpg = ((ViewGroup)((ViewGroup)contentView.getParent()).getChildAt(0));

		ArrayList<View> viewList = collectVisibleViews(vpg);
		int i=0;
		// Only ImageView leaves count as tab icons. The n-th one found is paired with the tab id
		// at adapter position n, so with two tabs the first gets tab_outbound and the second
		// tab_inbound. An icon with no tab id is skipped without advancing i.
		for (View view : viewList) {
			if (view instanceof ImageView) {
				Integer tabId = tabsAdapter.getTabIdAt(i);
				if (tabId == null) continue;
				Drawable itemBackground = null;
				switch(tabId) {
					case 0: itemBackground = themeHelper.getDrawable("tab_outbound"); break;
					case 1: itemBackground = themeHelper.getDrawable("tab_inbound"); break;
				}
				if (itemBackground != null) ((ImageView)view).setImageDrawable(itemBackground);
				
				// The tab background is applied to the icon's parent view, not to the image
				// itself.
				themeHelper.applyItemBackground((View) view.getParent(), "tab");

				// Dividers are set once, from the first icon, on its grandparent when that is a
				// LinearLayout; a null divider or padding value leaves that setting as it was.
				if (i == 0) {
					//pick from the parent the LinearLayout holding the tabs
					ViewParent tablinearLayout = (view.getParent()).getParent();
					if(tablinearLayout instanceof LinearLayout) {
						Drawable divider = themeHelper.getDrawable("tab_divider");
						if (divider != null) UtilityWrapper.getInstance().setLinearLayoutDividerDrawable((LinearLayout)tablinearLayout, divider);
						Integer dividerPadding = themeHelper.getInteger("tab_divider_padding");
						if (dividerPadding != null) UtilityWrapper.getInstance().setLinearLayoutDividerPadding((LinearLayout)tablinearLayout, dividerPadding.intValue());
					}
				}
				i++;
			}
		}
		// When at least one icon was themed, abs_background goes on the grandparent of the first
		// collected leaf.
		if (i > 0) {
			View tabPFL = (View) viewList.get(0).getParent().getParent();
			themeHelper.applyBackground((View)tabPFL, "abs_background");
		}
		Drawable splitBackground = themeHelper.getDrawable("split_background");
		if (splitBackground != null) actionBar.setSplitBackgroundDrawable(splitBackground);
		themeHelper.applyBackground(contentView, "content_background");
	}
}
