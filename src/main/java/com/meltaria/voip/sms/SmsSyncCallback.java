/*
 * Handles one page of a server SMS sync response. Each parsed record is applied to the local
 * messages table. Records flagged deleted are removed by apiCode, known apiCodes are left alone,
 * and new ones are inserted unread. An insert also flags the sender's contact and sets the
 * "newmsg" preference. A page with fewer than 49 records ends the sync: the last update date is
 * recorded, messages are reloaded, the contact is marked read and the "smsspage" counter is
 * removed. Otherwise the counter is incremented and chat.fetchMessages is called again with the
 * stored request values.
 */
package com.meltaria.voip.sms;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.JsonParser;
import com.meltaria.voip.toolbox.ResponseCallback;
import com.meltaria.voip.utils.AppLog;

import java.net.URLDecoder;

final class SmsSyncCallback extends ResponseCallback {
  final SMSChat chat;
  private final JsonParser parser;
  /**
   * lastDate and startDate are used only as fallbacks for the last update date when the messages
   * table yields "0".
   */
  private final long lastDate;
  private final long startDate;
  /**
   * The request values are kept so that the next page is fetched with exactly the same arguments.
   */
  private final String requestType;
  private final String requestArg;
  private final String contactNumber;
  private final String contactDid;
  private final String contactName;

  SmsSyncCallback(SMSChat parent, JsonParser parser, long lastDate, 
          long startDate, String requestType, String requestArg, 
          String contactNumber, String contactDid, String contactName) {
    this.chat = parent;
    this.parser = parser;
    this.lastDate = lastDate;
    this.startDate = startDate;
    this.requestType = requestType;
    this.requestArg = requestArg;
    this.contactNumber = contactNumber;
    this.contactDid = contactDid;
    this.contactName = contactName;
  }

  @Override
  public final void onResult(String resultString) {
    //parse the result string to get messages
    //structure the @param to exaclty match the json resp structure
    String[] keys = {"modifiedDate","contactNumber","message","apiCode","isDeleted"};
    String keyCount = "smsCount";
    String keyJson = "smsDetails";
    // The parser reads the record count under "smsCount" and the rows under "smsDetails".
    String[][] response = parser.parseRecords(resultString,
        keys,keyCount,keyJson);
    //note that parser will return null if there is a problem
    if (response == null) {
      //it failed miserably, something went wrong here
      AppLog.info("SMSChat","ctcs: something wrong we got null");
      return; 
    }
    //row size 0-n means we got correct array
    if (response.length > 0) {
      AppLog.info("SMSChat","Updating rcvmsg rows ...");
      try {
        Uri    messagesUri   = Uri.parse(SMSChat.messagesUri);
        for (String[] element : response) {
          // A record whose isDeleted is "1" removes the local row with the same apiCode.
          if(element[4].equals("1")) {
            //delete this row from the DB as its deleted on server too.
            AppLog.info("SMSChat","Deleting rcmsg row ...");
            // Deletion matches on apiCode, so only the row for this message is
            // removed.
            chat.getContentResolver().delete(messagesUri, "apiCode =?", 
                new String[]{element[3]});
          } else {
            String[] column  = {"apiCode"};
            String[] values  = {element[3]};
            ContentValues cValues = DatabaseSync.toContentValues(column, values);
            String where  = "apiCode =?";
            String[] condition = new String[1];
            condition[0] = element[3];
            // The update writes apiCode onto itself, so it changes no data. It only counts rows
            // that already hold this apiCode, and 0 means the message is new.
            int count = chat.getContentResolver().update(messagesUri, cValues, where, condition);
            if(count == 0) {
              //insert into messages table
              String msgStr = element[2];
              //decoding message
              try {
                // Message text arrives URL-encoded. If decoding fails, the raw text is stored.
                msgStr = URLDecoder.decode(msgStr, "UTF-8");
              } catch (Exception e) { }
              String cols[] = {"msgDate","ctcNo",
                          "message","apiCode","isRead"};
              String vals[] = {element[0], element[1], msgStr,element[3],"0"};
              ContentValues cValsr = DatabaseSync.toContentValues(cols, vals);
              chat.getContentResolver().insert(messagesUri, cValsr);
              Uri  contactsUri  = Uri.parse(SMSChat.contactsUri);
              String[] column1  = {"newMsg", "isSMS"};
              String[] values1  = {"1","1"};
              ContentValues cValues1 = DatabaseSync.toContentValues(column1, values1);
              String where1  = "ctcNo =?";
              String[] condition1 = new String[1];
              condition1[0] = element[1];
              // The sender's contact rows get newMsg and isSMS set to "1". If no contact has that
              // number, nothing is updated and no contact is created.
              chat.getContentResolver().update(contactsUri, cValues1, where1, condition1);
              SharedPreferences settings = PreferenceManager.
                   getDefaultSharedPreferences(chat);
              SharedPreferences.Editor editor = settings.edit();
              editor.putBoolean("newmsg", true);
              editor.commit();
            }
          }
        }
      } 
      catch (Exception e) { }
    }
    // A page of 30 records ends the sync here. A page of 49 or more records requests the next
    // page. An empty page also ends the sync.
    if (response.length < 49) {
      String modifiedDate = chat.dbHelper.queryStringAt("smsmessages", 
              new String[]{"msgDate"}, null, 
              null, "msgDate DESC", 0);
      // When the query gives "0", the fallback is startDate if lastDate is 0, and lastDate
      // otherwise.
      if (modifiedDate.equals("0")) {
        // No sms is present: fall back to the given dates
        if (lastDate == 0) {
          modifiedDate = Long.toString(startDate);
        } else {
          modifiedDate = Long.toString(lastDate);
        }
      }
      chat.dbHelper.setLastUpdate("smsmessages",modifiedDate);
      chat.loadMessages();
      // This uses SMSChat's static contactNumber, not this callback's contactNumber field.
      chat.dbHelper.markSmsRead(SMSChat.contactNumber);
      try {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(chat);
        SharedPreferences.Editor editor  = settings.edit();
        // Removing the counter makes the next sync read 0 again at the paging step below.
        editor.remove("smsspage");
        editor.commit();
      } catch (Exception e) { }
      //nothing to update anymore, so finished
      AppLog.info("SMSChat","no more data");
      return;
    }
    try {
      SharedPreferences pagepref = PreferenceManager.getDefaultSharedPreferences(chat);
      SharedPreferences.Editor editor  = pagepref.edit();
      // After the first full page the counter is absent, so it is read as 0 and stored as 1, and
      // page 1 is fetched. The next full page fetches page 2.
      int pageNum = pagepref.getInt("smsspage", 0);
      editor.putInt("smsspage",++pageNum);
      editor.commit();
      // If any step here throws, paging stops without notice.
      chat.fetchMessages(requestType, requestArg, contactNumber,contactDid,
              this.contactName,lastDate,pageNum);
    } catch (Exception e) { }
  }
}
