/*
 * Shows the how-to-dial help as an AlertDialog: the builder gets an icon, a title and a cancel
 * button wired to DialDialogCancelListener, then takes the inflated how_dial layout as its body
 * once the support line is filled in.
 */
package com.meltaria.voip.ui.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.meltaria.voip.R;

/**
 * How-to-dial dialog...
 *
 */
public final class DialDialog extends SherlockDialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_menu_help)
		.setTitle(R.string.howtodial)
		.setNegativeButton(R.string.cancel, new DialDialogCancelListener(this))
		;
    	
    	
    	// The parent is null and attachToRoot is false because the builder's setView places this
    	// view inside the dialog.
    	View view = getActivity().getLayoutInflater().inflate(R.layout.how_dial, (ViewGroup)null, false);
    	TextView view2 = (TextView)view.findViewById(R.id.txt_support);
    	// Puts a fixed support contact string into the layout's support text view.
    	view2.setText("support@helpdesk.example");
        
        return builder.setView(view).create();
    }
}
