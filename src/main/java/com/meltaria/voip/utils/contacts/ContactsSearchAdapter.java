/*
 * Suggestion adapter for the dialer. setSelectedText runs the adapter's filter, which queries the
 * contacts provider on a background thread, and convertToString gives the dialer the chosen row's
 * number.
 */
package com.meltaria.voip.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.SimpleCursorAdapter;

import com.meltaria.voip.toolbox.PhoneNumberLookup;

/**
 * The phone's contact numbers whose name or number matches the typed text, one row each (name,
 * number). Its filter turns a row into the number in the dialer's form, digits only.
 */
public class ContactsSearchAdapter extends SimpleCursorAdapter {

    /**
     * _ID is included because CursorAdapter requires an _id column. The column order fixes NUMBER
     * at index 2, which convertToString relies on.
     */
    private static final String[] PROJECTION = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER };

    private final Context context;

    public ContactsSearchAdapter(Context context) {
        // Starts with no cursor; rows appear once the filter delivers one. The name goes to text1
        // and the number to text2.
        super(context, android.R.layout.simple_list_item_2, null,
                new String[] { Phone.DISPLAY_NAME, Phone.NUMBER },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        this.context = context;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Column 2 is Phone.NUMBER, by the order of PROJECTION.
        return PhoneNumberLookup.normalizeNumber(cursor.getString(2));
    }

    /** Shows the numbers that match the text; none for an empty text. */
    public void setSelectedText(String text) {
        getFilter().filter(text);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (constraint == null || constraint.length() == 0) {
            // An empty cursor with the same columns clears the list instead of listing every
            // contact.
            return new MatrixCursor(PROJECTION);
        }
        // Uri.encode keeps spaces and symbols inside the single filter path segment. The results
        // are sorted by display name.
        Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(constraint.toString()));
        return context.getContentResolver().query(uri, PROJECTION, null, null, Phone.DISPLAY_NAME);
    }
}
