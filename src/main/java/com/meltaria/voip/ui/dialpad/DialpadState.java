/*
 * Drives a dial screen fragment: a digits field with dialpad, call bar, account chooser, country
 * flag and name, contact autocomplete and a wallet button showing the cached balance. Each edit of
 * the digits runs afterTextChanged, which matches the number against the static countryCodes and
 * areaCodes tables (loaded in onCreate from a content provider) to set the flag, the country name
 * and validCountry. placeCall checks length and validCountry, may offer a corrected number in a
 * dialog, then goes through dialWithCallerId to dialNumber, which calls the SIP service bound in
 * onAttach. Static contact arrays carry a picked contact's numbers from onActivityResult to the
 * context menu. onAttach must run before onCreate, which reads settings, and onCreate must set
 * textMode before onCreateView uses it.
 */
package com.meltaria.voip.ui.dialpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.utils.UtilityWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.meltaria.voip.R;
import com.meltaria.voip.accounts.SipAccountNames;
import com.meltaria.voip.api.SipAddress;
import com.meltaria.voip.api.SipProfile;
import com.meltaria.voip.api.SipService;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.NumberCorrector;
import com.meltaria.voip.toolbox.PhoneNumberLookup;
import com.meltaria.voip.ui.Myaccount;
import com.meltaria.voip.ui.ResultCallback;
import com.meltaria.voip.ui.help.HelpMenuDialog;
import com.meltaria.voip.utils.AmountDefaults;
import com.meltaria.voip.utils.AppLog;
import com.meltaria.voip.utils.KeyFeedback;
import com.meltaria.voip.utils.SettingsStore;
import com.meltaria.voip.utils.ThemeHelper;
import com.meltaria.voip.utils.contacts.ContactsSearchAdapter;
import com.meltaria.voip.widgets.AccountChooserButton;
import com.meltaria.voip.widgets.DialerCallBar;
import com.meltaria.voip.widgets.DialerCallBar.OnDialActionListener;
import com.meltaria.voip.widgets.Dialpad;
import com.meltaria.voip.widgets.Dialpad.OnDialKeyListener;

/**
 * Acts as its own text watcher, click, long-click and key listener, dialpad and call bar listener,
 * and autocomplete visibility callback, so most UI events land in methods of this one object.
 */
public class DialpadState extends SherlockFragment implements TextWatcher, View.OnClickListener, View.OnKeyListener,
  View.OnLongClickListener, ResultCallback, InboundDeleteHistoryTask, OnDialActionListener, OnDialKeyListener {
    /**
     * Numbers and type labels of the last picked contact, filled by onActivityResult; only the
     * first contactCount slots are meaningful. Being static, they are shared by every instance of
     * this fragment.
     */
    private static String[] contactNumbers = new String[100];
    private static String[] contactLabels = new String[100];
    private static int contactCount = 0;
    private static String contactName = "";

    /**
     * Consumed in onResume: preDialPrefix is combined with the current digits into pendingDial,
     * and pendingDial is then appended to the field; both are nulled once used.
     */
    public static String preDialPrefix = null;
    public static String pendingDial = null;

    /**
     * Content provider tables read once per onCreate to fill countryCodes and areaCodes.
     */
    private static final String COUNTRY_URI = "content://com.meltaria.voip.toolbox.databasecprovider/country";
    private static final String COUNTRY_AREA_URI = "content://com.meltaria.voip.toolbox.databasecprovider/countryareacode";

    /**
     * Static lookup tables built by cursorToArray from the uid/ISOCode columns and from the
     * country_uid/completeAreaCode columns; areaCodes keeps the provider's descending
     * completeAreaCode order. They stay null until the first successful load.
     */
    static String[][] countryCodes=null;
    static String[][] areaCodes=null;

    /**
     * Country name and area code lookups; queryStringAt results equal to "0" are treated here as
     * no match.
     */
    DatabaseSync countryDatabase;

    /**
     * Bound in onAttach and unbound in onDetach; dialNumber returns without doing anything while
     * sipService is null.
     */
    private ServiceConnection sipConnection = new DialerServiceConnection(this);

    AccountChooserButton.OnAccountChangeListener accountChangeListener =
        new AccountChangeListener(this);
    private TextView.OnEditorActionListener editorActionListener =
        new CallActionListener(this);

    private ContactSearchFragment autocompleteFragment;
    private DialerLayout digitsLayout;
    private ListView autoCompleteList;
    private SearchItemClickListener itemClickListener;
    ContactsSearchAdapter searchAdapter;

    Button walletButton;
    private ImageButton switchButton;
    private ImageView flagImage;
    private TextView countryName;
    private ImageView favImage;
    private ImageView smsImage;
    DigitsEditText digitsText;
    private Dialpad dialpad;
    private DialerCallBar callBar;
    AccountChooserButton accountChooser;
    private TextView rewriteInfo;
    MenuItem applyRewriteItem;

    /**
     * Read from resources in onCreate; on dual-pane layouts the inline list is forced off and a
     * side fragment shows the matches instead.
     */
    private boolean useDualPanes;

    /**
     * Defaults come from app resources in onCreateView and are replaced by theme drawables when
     * the theme supplies both.
     */
    private Drawable activeBackground;
    private Drawable normalBackground;
    /**
     * Set by dialWithCallerId; dialNumber appends it after '#' only when it is longer than 7
     * characters.
     */
    String didNumber = "";
    /**
     * Written by afterTextChanged on every edit; placeCall sends numbers through the correction
     * path when it is false.
     */
    private Boolean validCountry = false; 
    /**
     * Read and reset by onResume: when true, the first character of the current digits is dropped
     * before preDialPrefix is applied.
     */
    private boolean stripFirstDigit = false;

    private KeyFeedback keyFeedback;
    private SettingsStore settings;

    final PhoneNumberLookup phoneNumberHelper = new PhoneNumberLookup();

    SipService sipService;

    /**
     * Text given to setDigits before the view exists; onCreateView applies it after the mode is
     * set and then clears it.
     */
    private String pendingText = null;

    /**
     * Null until onCreate sets it. When true the dialpad is visible, separators are stripped
     * before dialling, and the autocomplete list follows the layout; when false the list is always
     * shown. Saved under "text_mode".
     */
    private Boolean textMode = null;
    
    
    /**
     * Buttons here get this fragment as click listener, those in dialButtonIds as long-click
     * listener; deleteButton is in both, so it handles both tap and long press.
     */
    private final int[] deleteIds = new int[] {
      R.id.deleteButton
    };
    private final int[] dialButtonIds = new int[] {
      R.id.button0, R.id.button1, R.id.deleteButton 
    };

    /**
    * Shows the autocomplete side pane when visible on dual pane layouts
    */
    @Override
    public void onResult(boolean visible) {
      // A hidden list leaves any existing side fragment in place.
      if (!visible) {
        return;
      }
      // Only dual-pane layouts get a side pane; a fresh ContactSearchFragment is made each time,
      // seeded with the current digits under "constraint".
      if (getResources().getBoolean(R.bool.use_dual_panes)) {
        autocompleteFragment = new ContactSearchFragment();
        if (digitsText != null) {
          Bundle b = new Bundle();
          b.putCharSequence("constraint", digitsText.getText().toString());
          autocompleteFragment.setArguments(b);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.details, autocompleteFragment, "autocomplete_dial_side_frag");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commitAllowingStateLoss lets this run even after the activity has saved its state.
        transaction.commitAllowingStateLoss();
      }
    }

    /**
    * Enable / disable the call bar
    */
    public void afterTextChanged(Editable s)
    {
      // Active background and an enabled call bar only while the field holds text.
      boolean notEmpty = digitsText.length() != 0;
      UtilityWrapper.getInstance().setBackgroundDrawable(digitsText, notEmpty ? activeBackground : normalBackground);
      callBar.setEnabled(notEmpty);
      // Needs textMode to be non-null, which onCreate guarantees before the view exists.
      if (!notEmpty && textMode.booleanValue()) {
        digitsText.setCursorVisible(false);
      }
     
      try{
        String enteredDigits = digitsText.getText().toString();
        String flag = "";
        
        // The "011" international prefix is removed once, then every '+' is removed, so "+44 20"
        // becomes "44 20" before the lookup.
        if (enteredDigits.startsWith("011")){
          enteredDigits = enteredDigits.replaceFirst("011", "");
        }
        if (enteredDigits.startsWith("+")){
          enteredDigits = enteredDigits.replace("+", "");
        }
        // lookupRate yields a country code string; an empty string is handled as no match below.
        flag = phoneNumberHelper.lookupRate(getActivity(), countryCodes, areaCodes, enteredDigits);
        if (flag.equals("")) {
          try {
            // Fallback when no table match: leading zeros go, and a number starting with 7 longer
            // than 10 digits is flagged "ru", e.g. "0079161234567" becomes "79161234567" (11
            // digits).
            enteredDigits = enteredDigits.replaceAll("^0+", "");
            if (enteredDigits.startsWith("7") && enteredDigits.length() > 10){
              flag = "ru";
            }
          } catch (Exception e){}
        }
        
        AppLog.debug("DialerFragment", "flag: " + flag);
        if (flag == ""){
          validCountry = false;

          flagImage.setImageResource(R.drawable.flag);
          countryName.setText(getText(R.string.howtodialtxt));
          countryName.setTextColor(Color.YELLOW);
        } else {
          validCountry = true;                       
          // The flag drawable is found by name, e.g. code "US" resolves "flag_us48" in the app
          // package.
          flagImage.setImageResource(getResources().getIdentifier("flag_" + flag.toLowerCase() + "48", "drawable", "com.meltaria.voip"));

          String whereClause = "ISOCode=?";
          String columnName = "name";
          String[] selectionArgs = { flag };
          // validCountry is already true here even if the name lookup returns "0", in which case
          // the previous name text stays.
          String column = countryDatabase.queryStringAt("country", new String[] { columnName }, whereClause, selectionArgs, null, 0);
          if (!column.equals("0")) {
            countryName.setText(column);
            countryName.setTextColor(Color.WHITE);
          }
        }
      } catch (Exception e) {
        AppLog.error("DialerFragment", "can't figure out country");
        validCountry = false;
        flagImage.setImageResource(R.drawable.flag);
        countryName.setText(getText(R.string.howtodialtxt));
        countryName.setTextColor(Color.YELLOW);
      }

      // The autocomplete filter is refreshed on every edit, after the country indicator.
      updateAutocomplete();
    }

    /**
    * We don't use this callback
    */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    final void dialNumber()
    {
      // Without a bound service or a selected account the call is dropped silently, with the
      // digits left in the field.
      if (sipService == null)
        return;
      
      Long account = Long.valueOf(-1L);
      SipProfile acc = accountChooser.getSelectedAccount();
 
      if (acc != null){
        account = acc.id;
      } else {
        return;
      } 
      
      String number = digitsText.getText().toString();
      // In dialpad mode (textMode true) formatting separators are removed before rewrite rules see
      // the number.
      if (textMode.booleanValue()) {
        number = PhoneNumberUtils.stripSeparators(number);
      }
      
      // The same rewrite shown as a preview by updateRewriteInfo is applied here when the menu
      // toggle is checked.
      if ((applyRewriteItem != null) && applyRewriteItem.isChecked()) {
        number = rewriteNumber(number);
      }     
      
      // Nothing left to dial
      if (TextUtils.isEmpty(number)) {
        return;
      }

      if (account.longValue() >= 0L) {
        AppLog.debug("DialerFragment", "sip acct");
          try {
            AppLog.debug("DialerFragment", "svc makecall");
            
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String deviceid = settings.getString("deviceid", "");
            String authstatus = settings.getString("accregistered", "");
            // An account marked "noreg" (also set by onResume when no proper username exists)
            // blocks dialling with a toast.
            if ((authstatus.equals("noreg"))){
              Toast toast = Toast.makeText(getActivity(), R.string.acct_regerror, Toast.LENGTH_LONG); 
              toast.show();
            } else if ((number.length() <= 7) && (!number.equals("101"))){
              Toast toast = Toast.makeText(getActivity(), R.string.howtodialtxt, Toast.LENGTH_LONG); 
              toast.show();
            } else { 
              SharedPreferences.Editor editor= settings.edit(); 
              editor.putString("lastdialed", number);
              editor.commit();
              // lastdialed is saved before the device id is appended, so recall shows the bare
              // number. The call goes to "<number>-<deviceid>", with "#<didNumber>" added only
              // when didNumber is over 7 characters.
              number = number + "-" + deviceid;
              if (didNumber.length() > 7){
                sipService.makeCall(number + "#" + didNumber, account.intValue(), null);
              } else {
                sipService.makeCall(number, account.intValue(), null);
              }
               // The field is cleared only after makeCall returns; on RemoteException the digits
               // stay so the user can retry.
               digitsText.getText().clear();
            }
            AppLog.debug("DialerFragment", "svc makecall done");
          } catch (RemoteException e) {
              AppLog.error("DialerFragment", "Service can't be called to make the call");
          }

      } else {
        if(account.longValue() == -1L) { 
        }
      }
      return;
    }
   
    final void dialWithCallerId()
    {
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
      String showOrgClid =  settings .getString("showclid", "");
      // An empty showclid starts DidLookupTask instead of dialling here. Any stored value other
      // than the one compared below clears didNumber, so no '#' suffix is sent.
      if (showOrgClid.equals("")){
        // This branch returns without dialling; the task is handed this fragment.
        new DidLookupTask(this).execute();
      } else {
        if (showOrgClid.equals("15555550100")){
          didNumber = "15555550100";
          dialNumber();
        } else {
          didNumber = "";
          dialNumber();
        }
      }
    }

    final void updateRewriteInfo()
    {
      String number = digitsText.getText().toString();
      String output = "";

      // With rewriting off or the menu item not yet created, the preview is emptied and hidden
      // text stays blank.
      if ((applyRewriteItem == null) || !applyRewriteItem.isChecked()) {
        rewriteInfo.setText(output);

        return;
      }
      if (textMode.booleanValue()) {
        number = PhoneNumberUtils.stripSeparators(number);
      }

      // Uses the same stripping and rewriteNumber steps as dialNumber, so the preview matches what
      // is sent before the device id suffix is added.
      output = rewriteNumber(number);

      rewriteInfo.setText(output);
    }

    @Override
    public final void deleteHistoryRemotely() {
      // After history deletion the autocomplete results are refreshed from the current digits.
      updateAutocomplete();
    }

    public final void setDigits(CharSequence text)
    {
      // Called before onCreateView, the text is buffered; a later call overwrites an earlier
      // buffered value.
      if (digitsText == null) {
        pendingText = text.toString();
        return;
      }
      digitsText.setText(text);
      Editable editable = digitsText.getText();
      // Puts the cursor after the last character so further key presses append.
      Selection.setSelection(editable, editable.length());
    }

    final void hideKeyboard() {
      // Needs digitsText, so it only works once onCreateView has run.
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(digitsText.getWindowToken(), 0);
    }

    public final void switchToTextMode()
    {
      AppLog.debug("DialerFragment", "Switch to mode true");
      // setTextMode stores the negation of its first argument, so this sets textMode to false,
      // hiding the dialpad and showing the list; it does nothing if textMode is already false.
      setTextMode(true, false);
    }

    public void buyCredit(){
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
      String authstatus = settings.getString("accregistered", "");
      String tmp = settings.getString("username", "");
        // Checks run in order: empty username, then "noreg", then "reg" opens the account screen;
        // any other status, including empty, shows the no-network toast.
        if (tmp.equals("")) {
          AppLog.debug("DialerFragment", "empty u");
          Toast toast = Toast.makeText(getActivity(), R.string.please_reinstall, Toast.LENGTH_LONG); 
          toast.show();
        } else if (authstatus.equals("noreg")) {
            AppLog.debug("DialerFragment", "noreg");
            Toast toast = Toast.makeText(getActivity(), R.string.please_reinstall, Toast.LENGTH_LONG); 
            toast.show();
        } else if (authstatus.equals("reg")) {
          Intent intent = new Intent(getActivity(), Myaccount.class);
          this.startActivity(intent);
        } else {
            AppLog.debug("DialerFragment", "not sure reg");
            Toast toast = Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_LONG); 
            toast.show();
        }
    }

    public void dialLast(){
       SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
       String lastdialed = settings.getString("lastdialed", "");
       // Only numbers longer than 7 characters are restored, so a saved "101" is not.
       if (lastdialed.length() > 7){        
         digitsText.setText(lastdialed);
       }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Handles the contact picker result only for request 199 and RESULT_OK (-1).
      if (requestCode == 199) {
        if (resultCode == -1) {
          Uri result = data.getData();
          Cursor cursor = getActivity().getContentResolver().query(result, null, null, null, null);
          if ((cursor != null) && (cursor.moveToFirst())) {
              // Contact id and display name come from the returned contact URI; the id then
              // selects that contact's phone rows.
              String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
              String name = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
              AppLog.debug("DialerFragment", id);
              // The shared arrays are reset for this contact before phone rows are read.
              contactCount = 0;
              contactName = name;
              Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ? ", new String[]{id}, null);
              if (phones != null) {
                  while (phones.moveToNext()) {
                      String phoneNumber = phones.getString(phones.getColumnIndex("data1"));
                      AppLog.debug("DialerFragment", "found: " + phoneNumber);
                      // data2 holds the phone type: 1 home, 2 mobile, 3 work, everything else
                      // labelled other.
                      switch (phones.getInt(phones.getColumnIndex("data2"))) {
                          case 1:
                              contactNumbers[contactCount] = phoneNumber;
                              contactLabels[contactCount] = getResources().getString(R.string.t_home);
                              break;
                          case 2:
                              contactNumbers[contactCount] = phoneNumber;
                              contactLabels[contactCount] = getResources().getString(R.string.gsm);
                              break;
                          case 3:
                              contactNumbers[contactCount] = phoneNumber;
                              contactLabels[contactCount] = getResources().getString(R.string.t_work);
                              break;
                          default:
                              contactNumbers[contactCount] = phoneNumber;
                              contactLabels[contactCount] = getResources().getString(R.string.t_other);
                              break;
                      }
                      contactCount++;
                  }
                  phones.close();
              }
              // No number does nothing, one number fills the field directly, and several open the
              // switch button's context menu for a choice.
              if (contactCount == 0) {
                  AppLog.debug("DialerFragment", "no number");
              } else if (contactCount == 1) { 
                  AppLog.debug("DialerFragment", "only 1 number");
                  // normalizeNumber may return null, in which case the field is cleared rather
                  // than left with stale digits.
                  String number = PhoneNumberLookup.normalizeNumber(contactNumbers[0]);
                  if (number != null) {
                      AppLog.debug("DialerFragment", "picked " + number);
                      digitsText.setText(number);
                  } else {
                      AppLog.debug("DialerFragment", "no predialing, no picked");
                      digitsText.setText("");
                  }
              } else {
                  AppLog.debug("DialerFragment", "more than 1 number");
                  registerForContextMenu(switchButton);
                  switchButton.showContextMenu();
              }
          }
        }
      }
    }

    public void onAttach(Activity activity){
      super.onAttach(activity);

      // The service intent is tied to this app's package; BIND_AUTO_CREATE starts the service if
      // needed.
      Intent intent = new Intent("com.meltaria.voip.service.SipService");
      intent.setPackage(activity.getPackageName());
      getActivity().bindService(intent, sipConnection, Context.BIND_AUTO_CREATE);

      // settings is created here because onCreate reads it next; keyFeedback is made once and
      // restarted on every attach, matching stop in onDetach.
      if (this.settings == null) {
        this.settings = new SettingsStore(getActivity());
      }
      if (this.keyFeedback == null) {
        this.keyFeedback = new KeyFeedback(getActivity(), false);
      }
      this.keyFeedback.start();
    } 

    public void onClick(View view){
      int id = view.getId();
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
      String lastdialed = settings.getString("lastdialed", "");
      String currentNumber = digitsText.getText().toString();
      
      if (id == R.id.deleteButton){
        // When the field still holds the recalled last-dialed number, delete wipes it all;
        // otherwise it sends one backspace.
        if ((currentNumber.length() > 7) && (currentNumber.equals(lastdialed))){
          digitsText.setText("");
        } else {
          sendKeyCode(KeyEvent.KEYCODE_DEL);
        }
      } else if (id == R.id.wallet){
        buyCredit();
      }

    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item){
      AppLog.debug("DialerFragment", "onContextItemSelected()");

      // Menu items were added with order 7000 + index, so the loop maps the chosen item back to
      // its slot in contactNumbers.
      for (int i = 0; i < contactCount; i++) {
        if (item.getOrder() == i + 7000) {
          SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
          String isoCode = settings.getString("isoctry", "");
          String number = contactNumbers[(item.getOrder() - 7000)];

          String cleanNumber = PhoneNumberLookup.normalizeNumber(number);
          if (!(number).startsWith("+")) {
            // Only for numbers without '+', a stored country of CA or US, and a 10-digit
            // normalized form; e.g. cleanNumber "4165550199" looks up "1416" and becomes
            // "14165550199" if found.
            if ((isoCode.equals("CA") || isoCode.equals("US")) && cleanNumber.length() == 10) {
              if (!cleanNumber.startsWith("1") && !cleanNumber.startsWith("011")) {
                try{
                  // Replaces the shared countryDatabase with a fresh helper before querying.
                  countryDatabase = new DatabaseSync(getActivity());
                  String dbName = "countryareacode";
                  String whereClause = "completeAreaCode=?";
                  String columnName = "areaCode";
                  // The number gets its "1" when its first three digits are a known North
                  // American area code. A lookup failure leaves the number unchanged.
                  String[] selectionArgs = { "1" + cleanNumber.substring(0,3)};
                  String column = countryDatabase.queryStringAt(dbName, new String[] { columnName }, whereClause, selectionArgs, null, 0);
                  if (!column.equals("0")){
                    // String concatenation: the digit 1 is prepended as text, not added
                    // numerically.
                    cleanNumber = 1+cleanNumber;
                  } else {
                    AppLog.debug("DialerFragment", "adding 1 to the number would not help");
                  }
                } catch (Exception e){
                  AppLog.error("DialerFragment", "exception while validating the number");
                }
              } else {
                AppLog.debug("DialerFragment", "1 was not added to the number");
              }
            }
          }

          number = cleanNumber;
          if (number != null) {
              AppLog.debug("DialerFragment", "picked " + number);
              digitsText.setText(number);
          } else {
              AppLog.debug("DialerFragment", "no predialing, no picked");
              digitsText.setText("");
          }
          break;
        }
      }
      // Reports the event handled whether or not an item matched.
      return true;
    }

    public void onCreate(Bundle savedInstanceState){
      super.onCreate(savedInstanceState);
      this.useDualPanes = getResources().getBoolean(R.bool.use_dual_panes);
      searchAdapter = new ContactsSearchAdapter(getActivity());
      itemClickListener = new SearchItemClickListener(this, searchAdapter);
      // textMode keeps any earlier value; otherwise it defaults to the negation of the
      // "start_with_text_dialer" setting.
      if (this.textMode == null){
        this.textMode = Boolean.valueOf(!this.settings.getBoolean("start_with_text_dialer").booleanValue());
      }
      AppLog.debug("DialerFragment", "loadCountriesAndAreacodes");
      countryDatabase = new DatabaseSync(getActivity());
      try{
        Uri SourceUriCnt = Uri.parse(COUNTRY_URI);

        String[] linkColumns = new String[]{"uid","ISOCode"};
        String linkOrderBy = "uid";
        Cursor cursorLinkCnt = getActivity().getContentResolver().query(SourceUriCnt, linkColumns, null, null, linkOrderBy);
        
        // A null cursor gets one retry with the same query; if both fail, cursorToArray receives
        // null.
        if (cursorLinkCnt == null){
          cursorLinkCnt = getActivity().getContentResolver().query(SourceUriCnt, linkColumns, null, null, linkOrderBy);
        }
        countryCodes = countryDatabase.cursorToArray(cursorLinkCnt, linkColumns); 
            
        Uri SourceUriArea = Uri.parse(COUNTRY_AREA_URI);
        String[] linkColumns2 = new String[]{"country_uid","completeAreaCode"};
        String linkOrderBy2 = "completeAreaCode Desc";
        Cursor cursorLinkArea = getActivity().getContentResolver().query(SourceUriArea, linkColumns2, null, null, linkOrderBy2);
        
        if (cursorLinkArea == null){
          cursorLinkArea = getActivity().getContentResolver().query(SourceUriArea, linkColumns2, null, null, linkOrderBy2);
        } 
        areaCodes = countryDatabase.cursorToArray(cursorLinkArea, linkColumns2); 
      }catch (Exception e){
       AppLog.error("DialerFragment", "exception while loading countries");
     }
     // Registers for options menu callbacks; onCreateOptionsMenu adds no items.
     setHasOptionsMenu(true);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);

      AppLog.debug("DialerFragment", "onCreateContextMenu()");

      // Every item shares group 0 and the view's id; only the order 7000 + index tells them apart
      // in onContextItemSelected.
      menu.setHeaderTitle(contactName);
      int id = v.getId();

      for (int i = 0; i < contactCount; i++)
        menu.add(0, id, i + 7000, contactLabels[i] + ": " + contactNumbers[i]);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
     super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      View parent = inflater.inflate(R.layout.dialer_digit, container, false);

      Resources res = getResources();
      activeBackground = res.getDrawable(R.drawable.btn_dial_textfield_active);
      normalBackground = res.getDrawable(R.drawable.btn_dial_textfield_normal);

      digitsText = (DigitsEditText)parent.findViewById(R.id.digitsText);
      dialpad = (Dialpad)parent.findViewById(R.id.dialPad);
      callBar = (DialerCallBar)parent.findViewById(R.id.dialerCallBar);
      autoCompleteList = (ListView)parent.findViewById(R.id.autoCompleteList);
      rewriteInfo = (TextView)parent.findViewById(R.id.rewriteTextInfo);
      walletButton = (Button) parent.findViewById(R.id.wallet);
      switchButton = (ImageButton) parent.findViewById(R.id.switchTextView);
      countryName = (TextView) parent.findViewById(R.id.countryy);
      flagImage = (ImageView) parent.findViewById(R.id.img_flag);
      favImage = (ImageView) parent.findViewById(R.id.img_fav);
      smsImage = (ImageView) parent.findViewById(R.id.img_sms);
      
      accountChooser = (AccountChooserButton)parent.findViewById(R.id.accountChooserButton);
      // The rewrite toggle lives in the account chooser's extra menu; MenuToggleListener handles
      // its clicks.
      applyRewriteItem = accountChooser.addExtraMenuItem(R.string.apply_rewrite);
      applyRewriteItem.setCheckable(true);
      applyRewriteItem.setOnMenuItemClickListener(new MenuToggleListener(this));
      // Restored here because digitsText is already found and textMode set, both of which
      // updateRewriteInfo may read.
      boolean rewriteEnabled = this.settings.getBoolean("rewrite_rules_dialer").booleanValue();
      setRewriteEnabled(rewriteEnabled);
      digitsLayout = (DialerLayout)parent.findViewById(R.id.top_digit_dialer);

      // Saved state overrides the onCreate default for the mode.
      if (savedState != null) {
        this.textMode = Boolean.valueOf(savedState.getBoolean("text_mode", this.textMode.booleanValue()));
      }

      digitsText.setOnEditorActionListener(editorActionListener);
      digitsLayout.setForceNoList(useDualPanes);
      digitsLayout.setAutoCompleteListVisibiltyChangedListener(this);

      accountChooser.setShowExternals(true);
      accountChooser.setOnAccountChangeListener(accountChangeListener);
  
      dialpad.setOnDialKeyListener(this);
      autoCompleteList.setAdapter(searchAdapter);
      autoCompleteList.setOnItemClickListener(itemClickListener);
      autoCompleteList.setFastScrollEnabled(true);

      callBar.setOnDialActionListener(this);
      callBar.setVideoEnabled(settings.getBoolean("use_video"));

      for (int foreach : deleteIds) {
        setupButton(parent, foreach, false);
      }
      for (int foreach : dialButtonIds) {
        setupButton(parent, foreach, true);
      }
      // DialerKeyListener limits the field to dialable characters.
      digitsText.setKeyListener(DialerKeyListener.getInstance());
      digitsText.addTextChangedListener(this);
      // The field takes no focus or touch; input arrives only through sendKeyCode and onKey.
      digitsText.setCursorVisible(false);
      digitsText.setLongClickable(false);
      digitsText.setClickable(false);
      digitsText.setFocusable(false);
 
      // Sets the background, call bar, flag and country text for the initial content before any
      // typing.
      this.afterTextChanged(this.digitsText.getText());

      // Passing the negated mode keeps textMode unchanged (setTextMode negates again); force
      // applies the dialpad and list visibility anyway.
      setTextMode(!this.textMode.booleanValue(), true);
      // Applied after the mode is set; setText triggers the text watcher, updating flag and
      // autocomplete.
      if (this.pendingText != null) {
        this.digitsText.setText(this.pendingText);
        this.pendingText = null;
      }
      // Each listener is set in its own try so a failure on one view does not stop the others.
      try {
        this.switchButton.setOnClickListener(new SwitchModeListener(this));
      }catch (Exception e){}
      try {
        this.flagImage.setOnClickListener(new CountryCodeClickListener(this));
      }catch (Exception e){}
      try {
        this.favImage.setOnClickListener(new FavoritesClickListener(this));
      }catch (Exception e){}
      try {
        this.smsImage.setOnClickListener(new SmsContactsClickListener(this));
      }catch (Exception e){}
      this.walletButton.setOnClickListener(this);
      ThemeHelper themeHelper = ThemeHelper.getInstance(getActivity());

      // Theming is optional; without a helper the default resources stay.
      if (themeHelper != null) {
        this.dialpad.applyTheme(themeHelper);

        View deleteButton = parent.findViewById(R.id.deleteButton);
        if (deleteButton != null) {
          themeHelper.applyBackground(deleteButton, "btn_dial_delete");
          themeHelper.applyMargin(deleteButton, "btn_dial_delete_margin");
          themeHelper.applyIcon((ImageView)deleteButton, "ic_dial_action_delete");
        }

        View dialButton = parent.findViewById(R.id.dialButton);
        if (dialButton != null) {
          themeHelper.applyBackground(dialButton, "btn_dial_action");
          themeHelper.applyMargin(dialButton, "btn_dial_action_margin");
          themeHelper.applyIcon((ImageView)dialButton, "ic_dial_action_call");
        }
        View walletButton = parent.findViewById(R.id.wallet);
        if (walletButton != null) {
          themeHelper.applyBackground(walletButton, "btn_add_action");
          themeHelper.applyMargin(walletButton, "btn_dial_add_margin");
        }

        View dialPad = parent.findViewById(R.id.dialPad);
        if (dialPad != null) {
          themeHelper.applyBackground(dialPad, "dialpad_background");
        }

        View dialCallBar = parent.findViewById(R.id.dialerCallBar);
        if (dialCallBar != null) {
          themeHelper.applyBackground(dialCallBar, "dialer_callbar_background");
        }
	
        View dialTopField = parent.findViewById(R.id.topField);
        if (dialTopField != null){
          themeHelper.applyBackground(dialTopField, "btn_dial_textfield");
        }

        // Both theme drawables are needed to replace the defaults; afterTextChanged then reapplies
        // the right one.
        Drawable dialerDigitsActiveBackground = themeHelper.getDrawable("btn_dial_textfield_activated");
        Drawable dialerDigitsNormalBackground = themeHelper.getDrawable("btn_dial_textfield_normal");
        if ((dialerDigitsActiveBackground != null) && 
          (dialerDigitsNormalBackground != null)) {
          this.activeBackground = dialerDigitsActiveBackground;
          this.normalBackground = dialerDigitsNormalBackground;
          afterTextChanged(this.digitsText.getText());
        }

        View mDigits = parent.findViewById(R.id.digitsText);
        if (mDigits != null) {
          TextView mDigitsView = (TextView)mDigits;

          Integer Primary = null;
          if ((themeHelper.resources != null) && (themeHelper.context != null)) {
            // Looks up textColorPrimary in the theme's package; a resId of 0 means the theme lacks
            // it and the text color stays.
            int resId = themeHelper.resources.getIdentifier("textColorPrimary", "color", themeHelper.context.packageName);
            if (resId > 0) {
              Primary = Integer.valueOf(themeHelper.resources.getColor(resId));
            }          
          } else {
            AppLog.debug("Theme", "No results yet !! ");
          }  

          if (Primary != null )
            mDigitsView.setTextColor(Primary.intValue());
        }
      }
 
      if (this.callBar != null) {
        if (ThemeHelper.isSupported()) {
          Drawable drawable = callBar.getBackground();
          ThemeHelper.applyTint(drawable);
        }
      }        
     
      // Key events on the root view are forwarded to the digits field.
      parent.setOnKeyListener(this);
      this.updateAutocomplete();
      return parent;
    }

    public void onDetach(){
      try{ 
        // Unbind failures, such as a service never bound, are only logged so detach continues.
        getActivity().unbindService(sipConnection); 
      } catch (Exception e) {
        AppLog.warn("DialerFragment", "Unable to un bind", e);
      }
      this.keyFeedback.stop();
      super.onDetach();
    }

    public boolean onKey(View view, int keyCode, KeyEvent event){
      // Every event is forwarded as ACTION_DOWN regardless of its real action; the field's result
      // is returned.
      KeyEvent mkKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
      return this.digitsText.onKeyDown(keyCode, mkKeyEvent);
    }

    /**
    * Shortcuts: longclick
    */
    public boolean onLongClick(View view) {
      boolean result = true;
      int id = view.getId();
      // Long-pressing 0 inserts '+', with a 50 ms vibration when haptics are on at a nonzero
      // level.
      if (id == R.id.button0) {
        if (this.keyFeedback.hapticEnabled && this.keyFeedback.hapticLevel != 0) {
          this.keyFeedback.vibrator.vibrate(50L);
        }
        sendKeyCode(KeyEvent.KEYCODE_PLUS);
      } else if (id == R.id.deleteButton) {
          Editable localEditable;
          localEditable = this.digitsText.getText();
          localEditable.clear();
        }
        else
        {
          // Other views report unhandled so their normal long-click behavior can run.
          result = false;
        }
      return result;
    }

    public void onResume(){
      super.onResume();
      // The video setting is reread in case it changed while paused.
      if (this.callBar != null) {
        this.callBar.setVideoEnabled(this.settings.getBoolean("use_video"));
      }
      // With fewer than 5 characters the field is replaced by the prefix alone; otherwise the
      // prefix goes in front, e.g. prefix "00" and digits "4412345678" give "004412345678". With
      // stripFirstDigit, "04412345678" drops its first character and gets the prefix unless it
      // already starts with it.
      if (preDialPrefix != null) {
        int count = this.digitsText.getText().length();
        if (count < 5) {
          this.digitsText.setText("");
          pendingDial = preDialPrefix;
          preDialPrefix = null;
        } else if (count > 4) {
          String number = this.digitsText.getText().toString();
          this.digitsText.setText("");
          if (this.stripFirstDigit) {
            this.stripFirstDigit = false;
            pendingDial = number.substring(1);
            if (!pendingDial.startsWith(preDialPrefix)) {
              pendingDial = preDialPrefix + pendingDial;
            }
          } else {
            pendingDial = preDialPrefix + number;
          }
          preDialPrefix = null;
        }
      }
      if (pendingDial != null){
        AppLog.debug("DialerFragment", "predialing " + pendingDial);
        // Appended rather than set, so existing text is kept; the field is already cleared
        // whenever a prefix was applied above.
        this.digitsText.append(pendingDial);
        pendingDial = null;
      }   
      try {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String username =  settings.getString("username", "");
        String defaultUser =  settings.getString("deviceid", "");
        
        // A user counts as registered when the username is non-empty and differs from the device
        // id.
        if ((!username.equals("")) && (!username.equals(defaultUser))){
          long lastupdate =  settings.getLong("lastupdatebal", 0L);
          long currentime =  System.currentTimeMillis()/1000L;
          // Times are in seconds; more than 10 since the last update starts a balance refresh,
          // else the cached balance is shown.
          if (currentime - lastupdate >  10L) {
             new BalanceTask(this).execute(username);
          } else {
            String lastbal =  settings.getString("lastbal", "");
            if (!lastbal.equals("")) {
              Float bal =  Float.valueOf(lastbal).floatValue();
              // The cached value is divided by 1000 and shown to two decimals, e.g. "12340" gives
              // "$12.34" over " USD".
              String str2 = "$"+String.format("%.2f", Float.valueOf(bal.floatValue() / 1000))+"\n USD";
              walletButton.setText(str2);
            }
          }
          // The SMS icon is shown only when that feature is enabled, with a marked icon when
          // "newmsg" is set.
          if (AmountDefaults.isEnabled()){
            if (settings.getBoolean("newmsg", false)){
              smsImage.setImageResource(R.drawable.icon_sms_plus);
            } else {
              smsImage.setImageResource(R.drawable.icon_sms);
            }
            smsImage.setVisibility(View.VISIBLE);
          }
        } else {
          // Marking "noreg" blocks dialNumber and buyCredit until registration changes.
          SharedPreferences.Editor editor= settings.edit();
          editor.putString("accregistered", "noreg");
          editor.commit();
          Toast.makeText(getActivity(), R.string.acct_regerror, Toast.LENGTH_LONG).show();
        
        }
      } catch (Exception e){}
    }

    public void onSaveInstanceState(Bundle outState){
      // Restored in onCreateView from the same key.
      outState.putBoolean("text_mode", this.textMode.booleanValue());
      super.onSaveInstanceState(outState);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count){
      // Reapplies the country and background update, locks the account chooser while text is
      // present, and refreshes the rewrite preview.
      afterTextChanged(this.digitsText.getText());
      String txt = this.digitsText.getText().toString();
      this.accountChooser.setChangeable(TextUtils.isEmpty(txt));
      updateRewriteInfo();
    }

    public void onTrigger(int keyCode, int dialTouchFeedbackPattern){
      // Feedback plays before the key reaches the field.
      this.keyFeedback.onKey(dialTouchFeedbackPattern);
      sendKeyCode(keyCode);
    }

    @Override
    public void openHelpMenu(){
      HelpMenuDialog.newInstance().show(getFragmentManager(), "dialog");
    }

    @Override
    public void placeCall(){
      String number = digitsText.getText().toString();
      // An empty field falls through to recalling the last dialed number instead of calling.
      if (number.length() != 0) {
        // Keep only the digits
        String digits = "";
        // Keeps digits only, so "+1 (416) 555-0199" becomes "14165550199".
        for (int i = 0; i < number.length(); i++) {
          if (number.charAt(i) >= '0' && number.charAt(i) <= '9') {
            digits = digits + number.charAt(i);
          }
        }
        // Same length rule as dialNumber, but counted on digits only.
        if ((digits.length() <= 7) && (!digits.equals("101"))) {
          Toast toast = Toast.makeText(getActivity(), R.string.howtodialtxt, Toast.LENGTH_LONG);
          toast.show();
          return;
        }
        if (digits.startsWith("011")) {
          digits = digits.replaceFirst("011", "");
        }
        AppLog.debug("DialerFragment", "calling " + digits);
        AppLog.debug("DialerFragment", validCountry.toString());
        // validCountry reflects the last edit; unmatched numbers other than "101" go through
        // correction instead of dialling directly.
        if (!validCountry && !digits.equals("101")) {
          AppLog.debug("DialerFragment", "malformed");
          try {
            String corrected = NumberCorrector.correctDialedNumber2(getActivity(), digits, areaCodes);
            if (corrected == null) {
              Toast toast = Toast.makeText(getActivity(), R.string.howtodialtxt, Toast.LENGTH_LONG);
              toast.show();
              return;
            }
            // A changed number is offered in a dialog with its country name when found; confirming
            // passes the corrected number to NumberSetListener.
            if (!corrected.equals(digits)) {
              String formatted = PhoneNumberUtils.formatNumber(corrected);
              String countryIso = phoneNumberHelper.lookupRate(getActivity(), countryCodes, areaCodes, corrected);
              String country = countryDatabase.queryStringAt("country", new String[] { "name" }, "ISOCode=?", new String[] { countryIso }, null, 0);
              String message = !country.equals("0") ? country + "\n\n" + formatted : formatted;
              AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
              builder.setMessage(message);
              builder.setIcon(0);
              builder.setTitle(getResources().getString(R.string.call_state_calling));
              builder.setCancelable(true);
              builder.setPositiveButton(R.string.yes, new NumberSetListener(this, corrected));
              builder.setNegativeButton(R.string.cancel, new HowToDialListener(this));
              builder.show();
              return;
            }
            // An unchanged 10-digit number is offered with a leading 1; the three buttons dial
            // with the prefix, use it as is, or show dialling help.
            if (corrected.length() == 10) {
              AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
              builder.setMessage(PhoneNumberUtils.formatNumber("1" + corrected));
              builder.setIcon(0);
              builder.setTitle(getResources().getString(R.string.call_state_calling));
              builder.setCancelable(true);
              builder.setPositiveButton(R.string.yes, new PrefixDialListener(this, corrected));
              builder.setNegativeButton(R.string.callLog_delDialog_no, new NumberSetAltListener(this, corrected));
              builder.setNeutralButton(R.string.cancel, new HowToDialAltListener(this));
              builder.show();
              return;
            }
            Toast toast = Toast.makeText(getActivity(), R.string.howtodialtxt, Toast.LENGTH_LONG);
            toast.show();
            return;
          } catch (Exception e) {
            return;
          }
        }
        // Matched numbers may lose extra national zeros, then are written to the field, which
        // dialNumber reads through dialWithCallerId.
        countryDatabase = new DatabaseSync(getActivity());
        try {
          String areaCode = DatabaseSync.matchSecondColumn(areaCodes, digits);
          if (NumberCorrector.isZeroNationalOnly2(getActivity(), areaCode)) {
            digits = NumberCorrector.removeExtraZeros2(digits, areaCode);
          }
          // If zero removal leaves nothing, no call is attempted.
          if (!digits.equals("")) {
            digitsText.setText(digits);
            dialWithCallerId();
          }
          return;
        } catch (Exception e) {
          return;
        }
      }
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
      String lastdialed = settings.getString("lastdialed", "");
      if (lastdialed.length() > 7) {
        digitsText.setText(lastdialed);
      } else {
        Toast toast = Toast.makeText(getActivity(), R.string.howtodialtxt, Toast.LENGTH_LONG);
        toast.show();
      }
    }

    @Override
    public void placeVideoCall(){
      new Bundle().putBoolean("opt_call_video", true);
    }

    final void setRewriteEnabled(boolean enabled)
    {
      // Keeps the menu check, preview visibility and stored setting in step.
      this.applyRewriteItem.setChecked(enabled);
      this.rewriteInfo.setVisibility(enabled ? View.VISIBLE : View.GONE);
      if (enabled) {
        updateRewriteInfo();
      }
      this.settings.putBoolean("rewrite_rules_dialer", enabled);
    }

    private String rewriteNumber(String number) {
      SipProfile account = this.accountChooser.getSelectedAccount();
      // Without a selected account the number is returned unchanged.
      if (account != null) {
        String tmp = SipAccountNames.applyRewriteRules(getActivity(), account.id, number);

        // An empty rewrite result becomes "", which makes dialNumber stop without calling.
        if (TextUtils.isEmpty(tmp)) {
          number = "";
        } else {
          SipAddress remote = account.parseAddress(tmp);
          // Addresses with a display name keep their full form; others use the display string.
          if (!TextUtils.isEmpty(remote.displayName)) {
            number = remote.toString();
          } else {
            number = remote.toDisplayString();
          }
        }
      }
      return number;
    }

    private void sendKeyCode(int keyCode){
      // A synthetic key-down goes through the field's key listener, so the DialerKeyListener
      // filter applies.
      KeyEvent localKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
      this.digitsText.onKeyDown(keyCode, localKeyEvent);
    }

    private void setupButton(View parent, int Id, boolean longclick) {
      ImageButton plusButton = (ImageButton)parent.findViewById(Id);

      // Layouts lacking a button are tolerated: it is logged and skipped.
      if (plusButton == null) {
        AppLog.info("DialerFragment", "Not found button " + Id);
        return;
      }

      if (longclick)
        plusButton.setOnLongClickListener(this);
      else 
        plusButton.setOnClickListener(this);
    }

    private void setTextMode(boolean on, boolean force) {
      // The stored mode is the negation of the argument: setTextMode(false, false) with textMode
      // false makes it true.
      boolean toTextMode = !on;

      // Unforced calls that would not change the mode return early.
      if (!force) {
        if ((this.textMode != null) && (this.textMode.booleanValue() == toTextMode)) {
          return;
        }
      }
      this.textMode = Boolean.valueOf(toTextMode);

      // Before onCreateView only the flag is stored; view visibility is applied later by the
      // forced call there.
      if (this.digitsText != null) {
        this.digitsText.setPhoneMode(this.textMode.booleanValue(), true);
        this.dialpad.setVisibility(this.textMode.booleanValue() ? View.VISIBLE : View.GONE);
        this.autoCompleteList.setVisibility(isAutocompleteShown() ? View.VISIBLE : View.GONE);
        // Menu contents depend on the mode, so the options menu is rebuilt.
        getSherlockActivity().supportInvalidateOptionsMenu();
      }
    }
   
    private boolean isAutocompleteShown() {
      // With textMode false the list always counts as shown; otherwise the layout decides.
      if (!this.textMode.booleanValue()) return true;

      return this.digitsLayout.isListShown();
    }
 
    private void updateAutocomplete() {
      if (isAutocompleteShown()) {
        String pattern = this.digitsText.getText().toString();
        // The inline adapter filters only while the list is shown.
        this.searchAdapter.setSelectedText(pattern);
      }

      // On dual panes the side fragment gets the filter text as well, once onResult has created
      // it.
      if (this.useDualPanes) {
        if (autocompleteFragment != null)
          autocompleteFragment.setFilterText(this.digitsText.getText().toString());
      }
    }

}
