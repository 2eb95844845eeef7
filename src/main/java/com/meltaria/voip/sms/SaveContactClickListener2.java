/*
 * Saves a contact entered in AddContactDialog2. The name is trimmed to fit an encoded size budget.
 * The number has a leading "011" removed and is normalized against the area code table. Only digit
 * strings longer than 7 characters are accepted. An existing soft-deleted number is rejected with
 * an error. An existing active number gets its name updated, and a new number is inserted. After a
 * successful save, the contact list opens, the owner activity finishes and the dialog closes.
 */
package com.meltaria.voip.sms;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.NumberCorrector;
import com.meltaria.voip.utils.AppLog;

import java.net.URLEncoder;
import java.util.regex.Pattern;

final class SaveContactClickListener2 implements View.OnClickListener {
  private final AddContactDialog2 dialog;
  SaveContactClickListener2(AddContactDialog2 addContactDialog2) {
    this.dialog = addContactDialog2;
  }
  @Override
  public final void onClick(View v) {
    try {
      // dbHelper must be set here, before resolveRegionCode runs, because that method reads it
      // through the dialog.
      dialog.dbHelper  = new DatabaseSync(dialog.context);
      TextView msgView = (TextView) dialog.findViewById(R.id.tex_msg);
      EditText ctcname = (EditText) dialog.findViewById(R.id.etx_name);
      EditText ctcnum  = (EditText) dialog.findViewById(R.id.etx_phone);
      msgView.setVisibility(View.GONE);
      String msgname   = ctcname.getText().toString();
      msgname = truncateToSmsLimit(msgname);
      String msgstr    = ctcnum.getText().toString();
      // resolveRegionCode returns "NV" on any failure. "NV" fails the digit test below, so an
      // unresolved number is reported as invalid.
      String tmpcrctnum = resolveRegionCode(msgstr);
        //if crtno is dialable, then proceed or inform the number is not dialable     
      boolean btest = Pattern.matches("[0-9]+",tmpcrctnum);
      // "4165551234" (10 digits) passes this test. "5551234" (7 digits) and "NV" fail it and show
      // invalidnum.
      if(btest && tmpcrctnum.length() > 7) {
        Uri contactsUri = Uri.parse(AddContactDialog2.contactsUri);
        String[] querycolumns = {"ctcNo", "isDel"};
        String where  = "ctcNo =?";
        String[] condition = new String[1];
        condition[0] = tmpcrctnum;
        // The query includes soft-deleted rows so that their isDel flag can be checked.
        Cursor csCursor = dialog.context.getContentResolver().query(contactsUri, querycolumns,
            where, condition, null);
        String[][] ctcarry = null;
        if(csCursor != null && !csCursor.isClosed()) {
          ctcarry = dialog.dbHelper.cursorToArray(csCursor,querycolumns);
        }
        // A null or closed cursor leaves ctcarry null. That case is logged as a corrupt database,
        // and the dialog closes.
        if(null == ctcarry) {
          AppLog.error("SMSAddContactDial","corrupted db");
          dialog.dismiss();
        } else if (ctcarry.length > 0) {
          for (String[] element : ctcarry) {
            // A number marked deleted blocks the save. The error line is shown in red without
            // changing its text, and the dialog stays open.
            if ("1".equals(element[1])) {
              msgView.setVisibility(View.VISIBLE);
              msgView.setTextColor(Color.RED);
              return;
            } else {
              // Only the name and the isSMS flag change. The where clause covers every row with
              // this number.
              String[] columns = {"ctcName", "isSMS"};
              String[] values  = {msgname,"1"};
              ContentValues centValues = DatabaseSync.toContentValues(columns, values);
              dialog.context.getContentResolver().update(contactsUri, centValues, where, condition);
              Intent intent = new Intent(dialog.context, SMSContactList.class);
              dialog.context.startActivity(intent);
              // The owner activity finishes so that the freshly started contact list replaces it.
              dialog.getOwnerActivity().finish();
              dialog.dismiss();
            }
          }
        } else {
          // A new number is inserted with the trimmed name and isSMS "1". isDel is not set here.
          String[] column  = {"ctcName", "ctcNo", "isSMS"};
          String[] values  = {msgname, tmpcrctnum,"1"};
          ContentValues cValues = DatabaseSync.toContentValues(column, values);
          dialog.context.getContentResolver().insert(contactsUri, cValues);
          Intent intent = new Intent(dialog.context, SMSContactList.class);
          dialog.context.startActivity(intent);
          dialog.getOwnerActivity().finish();
          dialog.dismiss();
        }
      } else {
        msgView.setVisibility(View.VISIBLE);
        msgView.setTextColor(Color.RED);
        msgView.setText(R.string.invalidnum);
      }
    } catch (Exception e) {
      // Any exception is logged the same way as a corrupt database and closes the dialog.
      AppLog.error("SMSAddContactDial","corrupted db");
      dialog.dismiss();
    }
  }

  /**
   * Removes a leading "011" and passes the result to NumberCorrector.correctDialedNumber2 with the
   * area code table sorted by completeAreaCode in descending order. Returns "NV" when the table
   * cannot be read, when the corrector returns null, or when anything throws.
   */
  private String resolveRegionCode(String msgstr) {
    String tmpcrctnum = msgstr;
    if(tmpcrctnum.startsWith("011")) {
      // The prefix is known to be at the start, so replaceFirst removes exactly it. For example,
      // "011441234567890" becomes "441234567890".
      tmpcrctnum = tmpcrctnum.replaceFirst("011", "");
    }
    try {
      String[][] cntryarray;
      Uri    countryUri    = Uri.parse(AddContactDialog2.areaCodeUri);
      String[] querycolumns = {"country_uid", "completeAreaCode"};
      Cursor cryCursor = dialog.context.getContentResolver().query(countryUri, querycolumns, 
          null, null, "completeAreaCode Desc");
      if(cryCursor != null) {
        cntryarray = dialog.dbHelper.cursorToArray(cryCursor,querycolumns);
        tmpcrctnum = NumberCorrector.correctDialedNumber2(dialog.context, 
                tmpcrctnum,cntryarray);
        if(tmpcrctnum == null) {
          tmpcrctnum = "NV";
        }
      } else {
        AppLog.error("SMSAddContactDial", "corrupted db");
        tmpcrctnum = "NV";
      }
      return tmpcrctnum;
    } catch (Exception e) {
    }
    return "NV";
  }
  
  /**
   * Cuts the name to 25 characters. It then drops trailing characters until the UTF-8 URL-encoded
   * form is at most 108 characters long. Empty input returns empty, and an exception returns "".
   */
  private static String truncateToSmsLimit(String smsmsg) {
    String tmpname = "";
    try {
      int entrylen = smsmsg.length();
      int maxSmsContactLength = 25;
      if(smsmsg == null) {
        smsmsg = "";
      }
      if(!smsmsg.equals("")) {
        //first cut to maxSmsContactLength of chars
        if(entrylen > maxSmsContactLength) {
          smsmsg = smsmsg.substring(0, maxSmsContactLength);
          entrylen = smsmsg.length();
        }
        //char to be cut off. could take up to 4 bytes
        int charcutlen = 1;
        //get the encoded length of the message 
        int currencodelen = URLEncoder.encode(smsmsg,"utf-8").length();
        //evaluate msg so fit alloted bytes of sms
        while(currencodelen > 108) {
          // From 109 to 117 encoded characters, one character is removed per pass.
          if(currencodelen <= 117) {
            charcutlen = 1;
          }else if(currencodelen > 117) {
            if(currencodelen > 215) {
              //we are here because unicode with many characters
              charcutlen = entrylen/2;
            }else if(currencodelen > 149 && entrylen > 18) {
              charcutlen = 5;
            }else if(currencodelen > 140 && entrylen > 18) {
              charcutlen = 4;
            }else if(currencodelen > 131 && entrylen > 18) {
              charcutlen = 3;
            }else if(entrylen > 18) {
              charcutlen = 2;
            }else {
              charcutlen = 1;
            }
          }
          //cut the number of characters
          smsmsg = smsmsg.substring(0, smsmsg.length()-charcutlen);
          entrylen = smsmsg.length();
          currencodelen = URLEncoder.encode(smsmsg,"utf-8").length();
        }
        if(null != smsmsg) {
          //ok, here we should have our final message
          tmpname = smsmsg;
        }else if(entrylen != 0) {
          tmpname = "";
        }
      }
    } catch (Exception e) {
      tmpname = "";
    }
    return tmpname;
  }
}
