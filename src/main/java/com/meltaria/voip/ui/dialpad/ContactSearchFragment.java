/*
 * Lists contacts that match the current filter and, when one is tapped, writes its formatted
 * number into the dial pad. The filter is restored first from saved state and then from the
 * fragment arguments, each under the key "constraint". It is saved back in onSaveInstanceState.
 */
package com.meltaria.voip.ui.dialpad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.meltaria.voip.ui.SipHome;
import com.meltaria.voip.utils.contacts.ContactsSearchAdapter;

/**
 * Fragment that shows the search results when searching for contacts
 * from the dialer screen.
 */
public final class ContactSearchFragment extends SherlockListFragment {

	private ContactsSearchAdapter searchAdapter;
	
	/**
	 * Kept so onSaveInstanceState can write it out; it starts empty.
	 */
	private CharSequence filterText = "";

	
	/**
	 * Needs searchAdapter, which onCreate builds, so this must not run before onCreate.
	 */
	public final void setFilterText(CharSequence filterText) {
		searchAdapter.setSelectedText(filterText.toString());
		this.filterText = filterText;
	}
	
	
	private void restoreFilter(Bundle savedInstanceState) {
		if(savedInstanceState != null && savedInstanceState.containsKey("constraint")) {
			setFilterText(savedInstanceState.getCharSequence("constraint"));
		}
	}
	

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchAdapter = new ContactsSearchAdapter(getActivity());
	}
	

	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Object obj = searchAdapter.getItem(position);
		if(obj != null) {
			FragmentActivity activity = getActivity();
			if(activity instanceof SipHome) {
				Fragment dialerFragment = ((SipHome)activity).getCurrentFragment();
				// The tap is ignored unless the host is SipHome and its current fragment is a
				// DialpadState; the instanceof check also rejects null.
				if(dialerFragment != null && dialerFragment instanceof DialpadState) {
					CharSequence formattedNumber = searchAdapter.getFilter().convertResultToString(obj);
					((DialpadState) dialerFragment).setDigits(formattedNumber);
				}
			}
		}
	}
	
	
	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		outState.putCharSequence("constraint", this.filterText);
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public final void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(searchAdapter);
		restoreFilter(savedInstanceState);
		// Arguments are applied after saved state, so when both carry a "constraint", the one in
		// the arguments wins.
		restoreFilter(getArguments());
	}
}
