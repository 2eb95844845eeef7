/*
 * Handles the save button of EditContactDialog: it renames the SMS contact whose number the dialog
 * shows, then opens SMSChat for that contact. The name, number and virtual number arrive through
 * default preferences, and this handler reads them and clears all three in one commit before it
 * reads the views. Any exception is logged and only dismisses the dialog.
 */
package com.meltaria.voip.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.utils.AppLog;

import java.net.URLEncoder;

final class SaveEditContactListener implements View.OnClickListener {
    final EditContactDialog dialog;
    
    SaveEditContactListener(final EditContactDialog dialog_) {
        this.dialog = dialog_;
    }

    /**
     * Uses the same trimming as SaveContactClickListener.truncateEncoded: at most 25 characters,
     * then cuts from the end until the UTF-8 URL encoding is no longer than 108. Example: 25
     * two-byte characters encode to 150, so 5 are removed; the remaining 20 encode to 120, so 2
     * more go, leaving 18 at 108.
     */
    private static String truncateEncoded(String str) {
	String truncatedString = "";
	try {
	    if (str==null) {truncatedString = "";}
	    if (!str.equals("")) {
	        truncatedString = str;
	        int length = truncatedString.length();
        	if (length>25) {
		    truncatedString = truncatedString.substring(0,25);
		    length = truncatedString.length();
		}
		int encLength = URLEncoder.encode(truncatedString, "utf-8").length();
		while (encLength>108) {
		    int chars = 1;
		    if (encLength>117) {
			if (encLength>215) {
			    chars = length >> 1; // truncate 50%
			} else if (encLength>149 && length>18) {
			    chars = 5;
			} else if (encLength>140 && length>18) {
			    chars = 4;
			} else if (encLength>131 && length>18) {
			    chars = 3;
			} else if (length>18) {
			    chars = 2;
			}
		    }
		    truncatedString = truncatedString.substring(0,truncatedString.length() - chars);
		    length = truncatedString.length();
		    encLength = URLEncoder.encode(truncatedString, "utf-8").length();
		}
            }
	}
	catch (Exception ex) {
	    truncatedString = "";
	}
    	return truncatedString;
    }
    
    @Override
    public final void onClick(final View view) {
	String contactVirtualNo;
	String contactName;
	String contactNo;
	try {
		dialog.dbHelper = new DatabaseSync(dialog.context);
	    
	    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(dialog.context);

	    	// Read before the keys are removed below; it is used only as the "ctcdid" extra for
	    	// SMSChat.
	    	contactVirtualNo = sharedPreferences.getString("edctcvirt", "");

		SharedPreferences.Editor editor = sharedPreferences.edit();
	        editor.remove("edctcname");
	        editor.remove("edctcphone");
	        editor.remove("edctcvirt");
	        editor.commit();

	        EditText contactNameView = (EditText)dialog.findViewById(R.id.etx_name);
	        TextView contactNoView = (TextView)dialog.findViewById(R.id.tex_phone);

	        contactName = truncateEncoded(contactNameView.getText().toString());
	        // The number comes from the non-editable view, so it matches the value prefilled from
	        // "edctcphone" and selects the row to rename.
	        contactNo   = contactNoView.getText().toString();

	        Uri uri = Uri.parse(EditContactDialog.smsContactsUri);

	        ContentResolver contentResolver = dialog.context.getContentResolver();
		String[] tableFields = new String[] {"ctcName"};
		String[] tableFieldValues = new String[] {contactName};
                ContentValues contactInfoContentValues = dialog.dbHelper.toContentValues(tableFields, tableFieldValues);
		// Only ctcName changes; if no row has this number, the update affects nothing and the chat
		// still opens.
		contentResolver.update(uri,contactInfoContentValues, "ctcNo =?",new String[] {contactNo});
	        Intent activityIntent = new Intent(dialog.context,SMSChat.class);
		activityIntent.putExtra("ctcname", contactName);
		activityIntent.putExtra("ctcnumber", contactNo);
		activityIntent.putExtra("ctcdid", contactVirtualNo);
		dialog.context.startActivity(activityIntent); // Launch the chat with the edited contact
		// Finishing the owner activity after starting SMSChat removes the screen that opened this
		// dialog from the back stack.
		dialog.getOwnerActivity().finish();
		dialog.dismiss();

	} catch(Exception ex) {
	    AppLog.error("SMSEditContactNameDial", "corrupted db");
		dialog.dismiss();
	}
    }
}
