/*
 * Shows HelpItem rows in the help list. Each row is the help_list_row layout with its text and
 * left icon taken from the item's resource ids.
 */
package com.meltaria.voip.ui.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltaria.voip.R;

import java.util.List;

final class HelpItemAdapter extends ArrayAdapter<HelpItem> {
    final HelpMenuDialog dialog;
    
    public HelpItemAdapter(HelpMenuDialog dialog, Context context, List<HelpItem> items) {
        super(context, R.layout.help_list_row, android.R.id.text1, items);
        this.dialog = dialog;
    }
    
    @Override
    public final View getView(int position, View contextView, ViewGroup parent) {
        // The base ArrayAdapter first sets the item's toString text; the lines below overwrite it
        // with the string resource.
        View listRow = super.getView(position, contextView, parent);
        HelpItem helpItem = (HelpItem)getItem(position);
        
        // The cast requires help_list_row's root view to be a TextView itself.
        TextView header = (TextView)listRow;
        header.setText(helpItem.textRes);
        header.setCompoundDrawablesWithIntrinsicBounds(helpItem.iconRes, 0, 0, 0);
        
        return listRow;
    }
}
