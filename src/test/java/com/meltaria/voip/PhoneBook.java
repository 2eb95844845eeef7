package com.meltaria.voip;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's contacts provider (com.android.contacts) for the tests: Bob with a home and a French
 * mobile number, Pat Book and Kim with a mobile number each. It answers the queries the
 * program makes: a contact by id, the phone numbers of a contact, a phone-number lookup and the
 * filter of the dialer's contact search.
 */
public final class PhoneBook extends ContentProvider {
    /** contact id, name, number, type (1 home, 2 mobile) */
    private static final Object[][] PHONES = {
        { 7L, "Bob", "(514) 555-0199", 1 },
        { 7L, "Bob", "+33 6 12 34 56 78", 2 },
        { 8L, "Pat Book", "+1 (514) 555-0106", 2 },
        { 9L, "Kim", "(514) 555-0107", 2 },
    };

    /** Puts the phone book in place of the device's contacts. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        final String path = uri.getPath();
        final String last = uri.getLastPathSegment();
        final boolean contacts = path.startsWith("/contacts");
        final String[] columns = projection != null ? projection
                : contacts ? new String[] { "_id", "display_name" }
                : new String[] { "_id", "contact_id", "display_name", "data1", "data2" };
        final MatrixCursor c = new MatrixCursor(columns);
        final String contactId = args != null && args.length > 0 ? args[0]
                : selection != null ? selection.replaceAll("\\D", "") : contacts && last.matches("\\d+") ? last : "";
        for (Object[] phone : PHONES) {
            final String digits = ((String) phone[2]).replaceAll("\\D", "");
            final boolean match;
            if (path.startsWith("/phone_lookup")) {
                match = digits.equals(last.replaceAll("\\D", ""));
            } else if (path.contains("/filter/")) {
                match = ((String) phone[1]).contains(last) || digits.contains(last);
            } else {
                match = contactId.isEmpty() || contactId.equals(phone[0].toString());
            }
            if (match && !(contacts && c.getCount() > 0 && c.moveToLast() && c.getLong(0) == (Long) phone[0])) {
                final Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = columns[i].equals("display_name") ? phone[1]
                            : columns[i].equals("data1") || columns[i].equals("number") ? phone[2]
                            : columns[i].equals("data2") ? phone[3] : phone[0];
                }
                c.addRow(row);
            }
        }
        c.moveToPosition(-1);
        return c;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
