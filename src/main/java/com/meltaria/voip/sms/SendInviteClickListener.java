/*
 * Handles the send button of InviteContactDialog. It rebuilds the invite text from the current
 * greeting and signature fields and rechecks its length against the dialog's limits. If the text
 * is too long, it shows the error; otherwise it shows a progress dialog and starts SendInviteTask
 * with the number, message and name. SendInviteTask also uses encodeTruncated to shorten and
 * URL-encode the contact name.
 */
package com.meltaria.voip.sms;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.utils.AppLog;

import java.net.URLEncoder;

final class SendInviteClickListener implements View.OnClickListener {
    final InviteContactDialog dialog;

    SendInviteClickListener(final InviteContactDialog dialog_) {
        this.dialog = dialog_;
    }

    /**
     * Unlike the truncateEncoded helpers in the save listeners, this returns the URL-encoded text,
     * so callers must append it without encoding it again. Example: a 30-character ASCII name
     * keeps its first 25 characters, and "Ann Lee" returns "Ann+Lee". Null or empty input returns
     * an empty string.
     */
    static String encodeTruncated(final String str) {
	String truncatedString = "";
	String encodedStr = "";
	try {
	    if (str==null) {truncatedString = "";}
	    if (!str.equals("")) {
	        truncatedString = str;
	        int length = truncatedString.length();
        	if (length>25) {
		    truncatedString = truncatedString.substring(0,25);
		    length = truncatedString.length();
		}

		encodedStr = URLEncoder.encode(truncatedString, "utf-8");
		int encLength = encodedStr.length();
		while (encLength>108) {
		    int chars = 1;
		    if (encLength>117) {
			if (encLength>215) {
			    chars = length>>1; // truncate 50%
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
		    encodedStr = URLEncoder.encode(truncatedString, "utf-8");
		    encLength = encodedStr.length();
		}
            }
	}
	catch (Exception ex) {
	    encodedStr = "";
	}
    	return encodedStr;
    }

    @Override
    public final void onClick(final View view) {
	try {
	    dialog.dbHelper = new DatabaseSync(dialog.context);

	    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(dialog.context);

	    // Number and name come from preferences, not from the views; only the greeting and
	    // signature reflect what the user may have edited.
	    final String contactNumber = sharedPreferences.getString("invctcphone", "");
	    final String contactName    = sharedPreferences.getString("invctcname", "");

	    final EditText firstNameView = (EditText)dialog.findViewById(R.id.etx_hello);
	    final EditText signatureView = (EditText)dialog.findViewById(R.id.etx_signature);

	    final String firstName = firstNameView.getText().toString();
	    final String signature = signatureView.getText().toString();

	    // Mirrors InviteContactDialog.onCreate so that the text sent here matches the previewed
	    // text; the two places must change together.
	    String invmsg    = dialog.context.getString(R.string.invite_msg_x, dialog.context.getResources().getString(R.string.app_name), "http://www.voip-app.example");
	    if (invmsg.matches("\\A\\p{ASCII}*\\z")) {
		if (invmsg.length()>(InviteContactDialog.maxAsciiLength-15)) {
		    invmsg = dialog.context.getString(R.string.invshort_msg_x);
		}
	    } else {
		if (invmsg.length()>(InviteContactDialog.maxUnicodeLength-15)) {
		    invmsg = dialog.context.getString(R.string.invshort_msg_x);
		}
	    }

	    final String msg = new StringBuilder(firstName).append(invmsg).append(signature).toString();

	    final int smsLen   = msg.length();
	    int maxLenInt = InviteContactDialog.maxUnicodeLength;
	    if (msg.matches("\\A\\p{ASCII}*\\z")) {
		maxLenInt = InviteContactDialog.maxAsciiLength;
	    }
	    final String errorMsg    = dialog.context.getString(R.string.plz_do_not_exceed_x, maxLenInt);

	    final TextView errorMsgView =(TextView )dialog.findViewById(R.id.tex_errormsg);
	    dialog.charCounter.setText(new StringBuilder(Integer.toString(smsLen)).append("/").append(Integer.toString(maxLenInt)).toString());
	    // When the text is too long, nothing is sent and the dialog stays open so the user can
	    // shorten the greeting or signature.
	    if (smsLen>maxLenInt) {
		dialog.charCounter.setTextColor(Color.RED);
		errorMsgView.setTextColor(Color.RED);
    	      	errorMsgView.setVisibility(View.VISIBLE);
    	      	errorMsgView.setText(errorMsg);
	    } else {
	        dialog.charCounter.setTextColor(Color.WHITE);
	        errorMsgView.setVisibility(View.GONE);
    		// Stored on the dialog before it is dismissed, because SendInviteTask dismisses this
    		// progress dialog from onPostExecute.
    		dialog.progressDialog = ProgressDialog.show(dialog.context, this.dialog.context.getString(R.string.free_invite), dialog.context.getString(R.string.please_wait), true, false);
    		final SendInviteTask sendInviteTask = new SendInviteTask(this);
    		// Passed as one String[] so that doInBackground receives it as its params array, in
    		// the order number, message, name.
    		sendInviteTask.execute(new String[] {contactNumber, msg, contactName});
    		dialog.dismiss();

    		// The invite keys are cleared only after a send has started, so an over-length attempt
    		// keeps them for the next try.
    		final SharedPreferences.Editor editor = sharedPreferences.edit();
    		editor.remove("invctcname");
    		editor.remove("invctcphone");
    		editor.commit();
	    }
	} catch (Exception ex) {
	    AppLog.error("SMSInviteContactDial", "corrupted db");
	    dialog.dismiss();
	}    
    }
    
}
