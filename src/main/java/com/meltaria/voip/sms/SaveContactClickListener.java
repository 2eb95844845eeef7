/*
 * Handles the save button of AddContactDialog. It normalises and validates the entered number,
 * then inserts a new row into the SMS contacts provider or updates the existing row with that
 * number. On success it opens SMSContactList and finishes the owner activity. formatPhoneNumber
 * and onClick both depend on dialog.dbHelper, which onClick creates first. truncateEncoded limits
 * the name by its URL-encoded length, and any exception in onClick is logged and closes the
 * dialog.
 */
package com.meltaria.voip.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.NumberCorrector;
import com.meltaria.voip.utils.AppLog;

import java.net.URLEncoder;
import java.util.regex.Pattern;

final class SaveContactClickListener implements View.OnClickListener {
    final AddContactDialog dialog;
    
    SaveContactClickListener(final AddContactDialog dialog_) {
        this.dialog = dialog_;
    }
    
    /**
     * Strips a leading "011", loads every area-code row sorted by completeAreaCode descending, and
     * lets NumberCorrector.correctDialedNumber2 rewrite the number. A null cursor, a null result
     * or any exception yields "NV", which the caller's digits-only check then rejects.
     */
    private String formatPhoneNumber(String number) {
	String phoneNumber;
	if (number.startsWith("011")) {
		number = number.replaceFirst("011", "");
	}
	try {
		Uri uri                  = Uri.parse(AddContactDialog.countryAreaCodeUri);
		String[] tableFields     = new String[] {"country_uid", "completeAreaCode"};
		String sortBy            = "completeAreaCode Desc";
		Cursor cursor            = dialog.context.getContentResolver().query(uri, tableFields, null, null, sortBy);
		String[][] callerIdArray = null;
		if (cursor != null) {
			callerIdArray = dialog.dbHelper.cursorToArray(cursor, tableFields);
		} else {
			//Corrupted DB
			AppLog.error("SMSEditContactDial", "corrupted db");
			return "NV";
		}  
		phoneNumber = NumberCorrector.correctDialedNumber2(dialog.context, number, callerIdArray);
		if (phoneNumber==null) {
			phoneNumber = "NV";
		}
	} catch (Exception ex) {
		phoneNumber = "NV";
	}
	return phoneNumber;
    }
    
    /**
     * Cuts a name to 25 characters, then removes characters from the end until its UTF-8 URL
     * encoding is at most 108 characters long, removing more per pass when the encoding is longer.
     * Example: 25 three-byte characters encode to 9 each, giving 225, so 12 are cut; the remaining
     * 13 give 117, so one more is cut, leaving 12 at 108. Plain ASCII letters encode one to one,
     * so they never enter the loop. Null or empty input returns an empty string.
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
	String contactName;
	String contactNo;

	try {
	        // Must exist before formatPhoneNumber runs, because that method reads dialog.dbHelper.
	        dialog.dbHelper = new DatabaseSync(dialog.context);
	    
	    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(dialog.context);
                SharedPreferences.Editor editor     = sharedPreferences.edit();

	        // The prefill keys are cleared before validation, so an invalid number leaves the
	        // typed text in the fields but nothing in preferences.
	        editor.remove("edctcname");
	        editor.remove("edctcphone");
	        editor.commit();
	        
	        TextView errorMsgView =(TextView )this.dialog.findViewById(R.id.tex_msg);
	        EditText contactNameView = (EditText)this.dialog.findViewById(R.id.etx_name);
	        EditText contactNoView = (EditText)this.dialog.findViewById(R.id.etx_phone);
	        
	        errorMsgView.setVisibility(View.GONE);
	        contactName = truncateEncoded(contactNameView.getText().toString());
	        contactNo  = formatPhoneNumber(contactNoView.getText().toString());
	        
	        // Example: "12345678" passes, while "1234567" and "NV" are rejected.
	        if(!Pattern.matches("[0-9]+", contactNo)||contactNo.length()<=7) {
	    		//Invalid number
	        	errorMsgView.setVisibility(View.VISIBLE);
	        	errorMsgView.setTextColor(Color.RED);
	        	errorMsgView.setText(R.string.invalidnum);
	        	return;
	        }
	        String[][] callerIdArray = null;
		Cursor cursor            = null;

		Uri uri               = Uri.parse(AddContactDialog.smsContactsUri);
		String[] tableFields =  {"ctcNo", "isDel"};
		// Fetches every row with exactly this number, deleted or not, to choose between update and
		// insert.
		cursor = dialog.context.getContentResolver().query(uri, tableFields, "ctcNo =?",new String[] {contactNo},null);
		if (cursor != null && !cursor.isClosed()) {
		    callerIdArray = dialog.dbHelper.cursorToArray(cursor, new String[] {"ctcNo", "isDel"});
		} else {
		    //Corrupted DB
		    AppLog.error("SMSEditContactDial", "corrupted db");
        	    dialog.dismiss();
        	    return;
		}
		if (callerIdArray != null) {
			if (callerIdArray.length > 0) {
	    		for(int nlength = 0;nlength < callerIdArray.length;nlength++) {
	                final String callerId[] = callerIdArray[nlength];
	                // An isDel value of "1" stops the save and leaves the dialog open with the
	                // error line visible.
	                if("1".equals(callerId[1])) {
	        	        errorMsgView.setVisibility(View.VISIBLE);
	        	        errorMsgView.setTextColor(Color.RED);
	        	        return;
	                }  else {
	        	        ContentResolver contentResolver = dialog.context.getContentResolver();
	        	        String[] updateFields = new String[] {"ctcName", "isSMS"};
	        	        String[] updateValues = new String[] {contactName,"1"};
                                // For an existing row that is not marked deleted, only the name is
                                // replaced and isSMS is set to "1"; the number stays the key.
                                ContentValues contactInfoContentValues = dialog.dbHelper.toContentValues(updateFields, updateValues);
	        	        contentResolver.update(uri,contactInfoContentValues, "ctcNo =?",new String[] {contactNo});
	        		Intent activityIntent = new Intent(dialog.context,SMSContactList.class);
	        		dialog.context.startActivity(activityIntent);
	        		dialog.getOwnerActivity().finish();
	        		dialog.dismiss();
	                }
	           }
	           return;
			}
	        // Reached only when the lookup returned no rows, so the number is new and a fresh row
	        // is inserted with isSMS "1".
	        ContentResolver contentResolver = dialog.context.getContentResolver();
	        String[] insertFields = new String[] {"ctcName", "ctcNo", "isSMS"};
	        String[] insertValues = new String[] {contactName,contactNo, "1"};
                ContentValues contactInfoContentValues = dialog.dbHelper.toContentValues(insertFields, insertValues);
	        contentResolver.insert(uri,contactInfoContentValues);
	        Intent activityIntent = new Intent(dialog.context,SMSContactList.class);
	        dialog.context.startActivity(activityIntent);
	        dialog.getOwnerActivity().finish();
	        dialog.dismiss();
		} else {
		    	//corrupted DB
		    	AppLog.error("SMSEditContactDial", "corrupted db");
		    	dialog.dismiss();
		}
	 }
	 catch (Exception ex) {
	    	//corrupted DB
	    	AppLog.error("SMSEditContactDial", "corrupted db");
	    	dialog.dismiss();
	 }
    }
}
