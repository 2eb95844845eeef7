/*
 * Fills the dial pad with the formatted number of a tapped contact search result, using the
 * adapter's filter to turn the row object into text.
 */
package com.meltaria.voip.ui.dialpad;

import android.view.View;
import android.widget.AdapterView;

import com.meltaria.voip.utils.contacts.ContactsSearchAdapter;

final class SearchItemClickListener
    implements AdapterView.OnItemClickListener
{

    public SearchItemClickListener(DialpadState owner, ContactsSearchAdapter adapter)
    {
        this.owner = owner;
        searchAdapter = adapter;
    }

    public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3)
    {
        Object obj = searchAdapter.getItem(arg2);
        // The position indexes the adapter directly, and rows whose item is null are ignored.
        if(obj != null)
        {
            CharSequence formattedNumber = searchAdapter.getFilter().convertResultToString(obj);
            owner.setDigits(formattedNumber);
        }
    }

    final DialpadState owner;
    private ContactsSearchAdapter searchAdapter;
}
