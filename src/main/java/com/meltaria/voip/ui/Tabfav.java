/*
 * Shows a fixed "101" test-call entry and up to five saved favorite numbers in a table, and lets
 * the user add a favorite picked from the address book. onCreate reads the fav1 to fav5 preference
 * slots and builds three table rows per number through addFavoriteRow. When a contact pick
 * returns, onActivityResult collects that contact's numbers into the shared numbers, numberLabels
 * and numberCount fields. A single number is saved at once; several numbers open a context menu
 * built from those same fields, and onContextItemSelected maps the chosen item back to an array
 * index. Saving writes the first empty slot, then relaunches this activity so onCreate redraws the
 * list.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.DatabaseSync;
import com.meltaria.voip.toolbox.PhoneNumberLookup;
import com.meltaria.voip.utils.AppLog;

public class Tabfav extends Activity {

    /**
     * Log tag passed to every AppLog call in this class.
     */
    private static String TAG = "Tabfav";

    // number chosen to be saved as a favorite
    private String selectedNumber;

    // name of the contact picked from the address book
    private String contactName = "";

    // numbers of the picked contact
    private String[] numbers = new String[100];

    // labels (home, mobile, work, other) of those numbers
    private String[] numberLabels = new String[100];

    // number of numbers found for the picked contact
    private int numberCount = 0;

    /**
     * Returns the display name of the first contact whose phone matches paramNumber, or the
     * "unknown" string resource when nothing matches. The name starts as that resource and is only
     * replaced when the cursor has a row. Any exception inside the block is swallowed, so the
     * caller gets whatever name held at that moment.
     */
    private String lookupContactName(String paramNumber) {
        String name = "";
        try {
            name = (String) getResources().getText(R.string.unknown);
            String[] projection = new String[] {
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.NUMBER
            };
            // The number is URI-encoded before being appended to the PhoneLookup filter URI, so
            // characters such as "+" survive as part of the path.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(paramNumber));
            Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return name;
    }

    /* ************************************************************************************* */
    /* ***** Save to pref and restart activity ******************************************** */
    /* ************************************************************************************* */
    private void saveFavoriteAndRestart() {
        // All five slots are read first so the chain below can pick the first empty one.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        String savedfav1 = sharedPref.getString("fav1", "");
        String savedfav2 = sharedPref.getString("fav2", "");
        String savedfav3 = sharedPref.getString("fav3", "");
        String savedfav4 = sharedPref.getString("fav4", "");
        String savedfav5 = sharedPref.getString("fav5", "");
        // The first empty slot wins: with fav1 and fav2 set and fav3 empty, the number goes to
        // fav3. When fav1 to fav4 all hold numbers, fav5 is written whatever it currently holds,
        // replacing its number.
        if (savedfav1.equals("")) {
            editor.putString("fav1", selectedNumber);
        } else if (savedfav2.equals("")) {
            editor.putString("fav2", selectedNumber);
        } else if (savedfav3.equals("")) {
            editor.putString("fav3", selectedNumber);
        } else if (savedfav4.equals("")) {
            editor.putString("fav4", selectedNumber);
        } else {
            editor.putString("fav5", selectedNumber);
        }
        // commit writes synchronously, so the new slot is stored before the relaunched activity's
        // onCreate reads the preferences.
        editor.commit();
        // Starting a new Tabfav and finishing this one rebuilds the whole table from preferences,
        // instead of appending rows to the current one.
        Intent fav = new Intent(Tabfav.this, Tabfav.class);
        startActivity(fav);
        finish();
    }

    /**
     * Appends three rows for one number to the tab_fav table: the number with a call icon, a name
     * line, and a divider. Each call only appends, so the order of calls sets the display order.
     */
    private void addFavoriteRow(String paramNumber) {
        // get a reference to the table
        TableLayout table = (TableLayout) findViewById(R.id.tab_fav);

        //
        // top row: the number and a call button
        //
        TableRow row1 = new TableRow(this);
        // Each row fills the table width and centers its children.
        row1.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        row1.setGravity(Gravity.CENTER);
        // set the number as the item tag. Good to remember the line selected.
        row1.setTag(paramNumber);

        // add the number
        TextView txtFavNb = new TextView(this);
        txtFavNb.setText(paramNumber);
        txtFavNb.setTextColor(Color.WHITE);
        txtFavNb.setTextSize(16);
        txtFavNb.setPadding(4, 0, 4, 0);
        txtFavNb.setTypeface(Typeface.DEFAULT_BOLD);
        TableRow.LayoutParams txtBlp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        txtFavNb.setLayoutParams(txtBlp);
        // listener for a click on the number
        DialNumberFinishListener listener = new DialNumberFinishListener(this, paramNumber);
        txtFavNb.setOnClickListener(listener);
        row1.addView(txtFavNb);

        // add the call button
        ImageView callBack = new ImageView(this);
        callBack.setImageResource(R.drawable.ic_ab_dialer_holo_dark);
        TableRow.LayoutParams imgBlp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        callBack.setLayoutParams(imgBlp);
        callBack.setPadding(4, 0, 4, 0);
        // add the listener
        SafeSetNumberFinishListener ssnfl = new SafeSetNumberFinishListener(this, paramNumber);
        callBack.setOnClickListener(ssnfl);
        row1.addView(callBack);

        // The first row is added to the table before the second is built, which keeps the number
        // above its name.
        table.addView(row1, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        //
        // second row: the contact name, or the test call label
        //
        TableRow row2 = new TableRow(this);
        row2.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        row2.setGravity(Gravity.CENTER);

        TextView txtBalance = new TextView(this);
        // The literal "101" gets the testcall label instead of a contacts lookup. Any other number
        // runs one contacts query per row through lookupContactName.
        if (paramNumber.equals("101")) {
            txtBalance.setText(R.string.testcall);
        } else {
            txtBalance.setText(lookupContactName(paramNumber));
        }
        txtBalance.setTextSize(12);
        txtBalance.setPadding(4, 0, 4, 1);
        txtBalance.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        SetNumberFinishListener listener2 = new SetNumberFinishListener(this, paramNumber);
        txtBalance.setOnClickListener(listener2);
        row2.addView(txtBalance);

        table.addView(row2, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Making column 0 stretchable lets the single cells in the name and divider rows span the
        // available width.
        table.setColumnStretchable(0, true);

        //
        // divider line
        //
        TableRow divrow = new TableRow(this);
        divrow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        // style it
        divrow.setGravity(Gravity.CENTER);
        // A horizontal divider image separates this favorite from the next one.
        ImageView dividerHor = new ImageView(this);
        dividerHor.setPadding(0, 1, 0, 1);
        dividerHor.setImageResource(R.drawable.divider_horizontal);
        TableRow.LayoutParams lpv = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        dividerHor.setLayoutParams(lpv);
        divrow.addView(dividerHor);
        table.addView(divrow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        table.setColumnStretchable(0, true);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        AppLog.debug(TAG, "onActivityResult(): " + Integer.toString(reqCode) + ","
                + Integer.toString(resultCode));
        // Only a result with request code 199 and RESULT_OK is processed; anything else is just
        // logged. data.getData() is the URI of the picked contact, queried for its id and display
        // name.
        if ((reqCode == 199) && (resultCode == Activity.RESULT_OK)) {
            Cursor cursor = null;
            Uri result = data.getData();
            cursor = this.getContentResolver().query(result, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String contactId = cursor.getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String name = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    // numberCount is reset before filling, so a new pick overwrites the previous
                    // pick's entries from index 0. contactName is kept as the context menu header.
                    numberCount = 0;
                    contactName = name;
                    // get all numbers associated
                    Cursor mpNumb = getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                                            + contactId, null, null);
                    if (mpNumb != null) {
                        while (mpNumb.moveToNext()) {
                            String singleNumber = mpNumb
                                    .getString(mpNumb
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            AppLog.debug(TAG, "found: " + singleNumber);
                            Integer typeCode = mpNumb
                                    .getInt(mpNumb
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            // In ContactsContract, Phone.TYPE codes 1, 2 and 3 are home, mobile
                            // and work; every other type gets the "other" label. Each row is
                            // stored at numberCount, and the counter is incremented afterwards, so
                            // both arrays and the counter stay in step.
                            switch (typeCode) {
                                case 1:
                                    numbers[numberCount] = singleNumber;
                                    numberLabels[numberCount] = getResources().getString(
                                            R.string.t_home);
                                    break;
                                case 2:
                                    numbers[numberCount] = singleNumber;
                                    numberLabels[numberCount] = getResources()
                                            .getString(R.string.gsm);
                                    break;
                                case 3:
                                    numbers[numberCount] = singleNumber;
                                    numberLabels[numberCount] = getResources().getString(
                                            R.string.t_work);
                                    break;
                                default:
                                    numbers[numberCount] = singleNumber;
                                    numberLabels[numberCount] = getResources().getString(
                                            R.string.t_other);
                                    break;
                            }
                            numberCount++;
                        }
                        mpNumb.close();
                    }
                    // if no number ..
                    if (numberCount == 0) {
                        AppLog.debug(TAG, "no number");
                    }
                    // if only one number => autofill
                    else if (numberCount == 1) {
                        AppLog.debug(TAG, "only 1 number");
                        // For example, a normalized "5145551234" with isoctry "US": it has ten
                        // digits and no leading 1, so countryareacode is queried with
                        // completeAreaCode "1514". If the returned areaCode is not "0", the saved
                        // number becomes "15145551234"; otherwise the ten digits are saved.
                        selectedNumber = PhoneNumberLookup.normalizeNumber(numbers[0]);
                        // the North American "1" is added as on the menu path
                        String isoCountry = PreferenceManager.getDefaultSharedPreferences(this).getString("isoctry", "");
                        if (!numbers[0].startsWith("+") && (isoCountry.equals("CA") || isoCountry.equals("US"))
                                && (selectedNumber.length() == 10) && !selectedNumber.startsWith("1")
                                && !"0".equals(new DatabaseSync(this).queryStringAt("countryareacode",
                                        new String[] {
                                            "areaCode"
                                        }, "completeAreaCode=?", new String[] {
                                            "1" + selectedNumber.substring(0, 3)
                                        }, null, 0))) {
                            selectedNumber = "1" + selectedNumber;
                        }
                        saveFavoriteAndRestart();
                    }
                    // else launch contextual menu
                    else {
                        AppLog.debug(TAG, "more than 1 number");
                        // With several numbers, the context menu is registered on the address-book
                        // icon and opened right away. onCreateContextMenu then fills it from the
                        // arrays filled above.
                        ImageView view = (ImageView) findViewById(R.id.img_addctcbook);
                        registerForContextMenu(view);
                        view.showContextMenu();
                    }
                }
            }
        }
        AppLog.debug(TAG, "onActivityResult() ends");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AppLog.debug(TAG, "onContextItemSelected()");
        // Menu items carry order 7000 + i, so the loop looks for the index whose order matches.
        // For example, order 7002 selects numbers[2]. A selection with no matching order saves
        // nothing.
        for (int i = 0; i < numberCount; i++) {
            if (item.getOrder() == (7000 + i)) {
                // get the preferences
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                // get the country code
                String isoCountry = sharedPrefs.getString("isoctry", "");
                // used to verify if the number was already formated
                String rawNumber = numbers[item.getOrder() - 7000];
                // remove all but numbers in the number
                String numberPart = PhoneNumberLookup.normalizeNumber(rawNumber);
                // if the number is not international and the isoCountry is CA or US then add one to
                // the number
                if (!rawNumber.startsWith("+") && (isoCountry.equals("CA") || isoCountry.equals("US"))
                        && (numberPart.length() == 10)) {
                    // if not international number
                    if (!numberPart.startsWith("1") && !numberPart.startsWith("011")) {
                        // if the number would be valid if adding the 1
                        try {
                            DatabaseSync db = new DatabaseSync(this);
                            // The lookup returns the areaCode column for completeAreaCode "1" plus
                            // the first three digits. A result of "0" leaves the number without
                            // the prefix. An exception is logged, and the number stays as
                            // numberPart.
                            String check = db.queryStringAt("countryareacode",
                                    new String[] {
                                        "areaCode"
                                    }, "completeAreaCode=?", new String[] {
                                        "1" + numberPart.substring(0, 3)
                                    }, null, 0);
                            if (!check.equals("0")) {
                                // add the one
                                numberPart = "1" + numberPart;
                            } else {
                                AppLog.debug(TAG, "adding 1 to the number would not help");
                            }
                        } catch (Exception e) {
                            AppLog.e(TAG, "exception while validating the number");
                        }
                    } else {
                        AppLog.debug(TAG, "1 was not added to the number");
                    }
                }
                // The digits from normalizeNumber are what get stored, whether or not a 1 was
                // prepended.
                selectedNumber = numberPart;
                saveFavoriteAndRestart();
                break;
            }
        }
        // Always returns true, so the selection counts as handled even when no index matched.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "create");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView; Android rejects it once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set layout
        setContentView(R.layout.tab_fav);

        // initialize saved preferences value
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as an empty string, which the checks below treat as an empty slot.
        String fav1 = sharedPrefs.getString("fav1", "");
        String fav2 = sharedPrefs.getString("fav2", "");
        String fav3 = sharedPrefs.getString("fav3", "");
        String fav4 = sharedPrefs.getString("fav4", "");
        String fav5 = sharedPrefs.getString("fav5", "");

        // add test call 101 by default
        addFavoriteRow("101");

        if (!fav1.equals("")) {
            addFavoriteRow(fav1);
        }
        if (!fav2.equals("")) {
            addFavoriteRow(fav2);
        }
        if (!fav3.equals("")) {
            addFavoriteRow(fav3);
        }
        if (!fav4.equals("")) {
            addFavoriteRow(fav4);
        }
        if (!fav5.equals("")) {
            addFavoriteRow(fav5);
        }

        // set the listeners
        ImageView imgv = (ImageView) findViewById(R.id.img_eddctc);
        // The img_eddctc icon gets an AddFavOpenListener bound to this activity.
        AddFavOpenListener addFavOpenListener = new AddFavOpenListener(this);
        imgv.setOnClickListener(addFavOpenListener);

        // The address-book icon is wired inside a try with an empty catch, so a failure there does
        // not stop the button below from being wired.
        try {
            // add the listener
            ImageView imgv2 = (ImageView) findViewById(R.id.img_addctcbook);
            AddContactListener addContactListener = new AddContactListener(this);
            imgv2.setOnClickListener(addContactListener);
        } catch (Exception e) {
        }

        // The button with id butcancel gets a FinishActivityListener.
        Button butSave = (Button) findViewById(R.id.butcancel);
        FinishActivityListener dfl = new FinishActivityListener(this);
        butSave.setOnClickListener(dfl);

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View,
     * android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu header is the picked contact's name. Every entry reads "label: number" and uses
        // the view's id as its item id, so the order 7000 + i is the only thing
        // onContextItemSelected can use to tell the entries apart.
        super.onCreateContextMenu(menu, v, menuInfo);
        AppLog.debug(TAG, "onCreateContextMenu()");
        // main title
        menu.setHeaderTitle(contactName);
        for (int i = 0; i < numberCount; i++) {
            menu.add(Menu.NONE, v.getId(), (7000 + i),
                    numberLabels[i] + ": " + numbers[i]);
        }
    }
}
