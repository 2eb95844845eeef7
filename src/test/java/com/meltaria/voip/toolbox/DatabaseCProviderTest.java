/*
 * Checks the provider behind the app's database end to end through a ContentResolver. Rows of the
 * modification table are inserted, updated, queried, refused and deleted, and the value left
 * behind is read back through DatabaseSync. It then writes to a table the database helper creates
 * itself, and checks that a path naming no table is refused.
 */
package com.meltaria.voip.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meltaria.voip.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseCProviderTest {
    @Test
    public void servesShippedAndCreatedTablesThroughItsRules() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Installed before the resolver is used, so the shipped tables are there when the first
        // insert reaches the provider.
        ApiServer.installDb(context);
        final ContentResolver r = context.getContentResolver();
        final Uri modif = ModifTableContract.CONTENT_URI;

        final Uri row = r.insert(modif, DatabaseSync.toContentValues(new String[] { "tableName", "lastUpdate" }, new String[] { "rates", "5" }));
        // The returned Uri is the table's Uri with the new row id appended, for example modif +
        // "/1".
        assertEquals(modif + "/" + row.getLastPathSegment(), row.toString());
        r.insert(modif, DatabaseSync.toContentValues(new String[] { "tableName", "lastUpdate" }, new String[] { "country", "6" }));
        // Only the rates row matches the selection, so exactly one row changes, its lastUpdate
        // going from 5 to 7.
        assertEquals(1, r.update(modif, DatabaseSync.toContentValues(new String[] { "lastUpdate" }, new String[] { "7" }), "tableName=?", new String[] { "rates" }));
        try (Cursor c = r.query(modif, new String[] { "tableName", "lastUpdate" }, null, null, null)) {
            // newest row first, numbers kept as numbers
            c.moveToFirst();
            assertEquals("country", c.getString(0));
            c.moveToNext();
            // The second row is rates, updated above, and its lastUpdate reads back as the number
            // 7.
            assertEquals(7, c.getLong(1));
        }
        // a column outside the projection map gives no cursor
        assertNull(r.query(modif, new String[] { "secret" }, null, null, null));
        assertEquals(1, r.delete(modif, "tableName=?", new String[] { "country" }));
        // With the country row deleted, the rates row's 7 is still what getLastUpdate reads for
        // that table.
        assertEquals(7, new DatabaseSync(context).getLastUpdate("rates"));

        // the helper's own tables stand beside the shipped ones
        final ContentValues sms = new ContentValues();
        sms.put("ctcNo", "15145550100");
        r.insert(SmsMessagesColumns.contentUri, sms);
        assertEquals("15145550100", new DatabaseSync(context).queryStringAt("smsmessages", new String[] { "ctcNo" }, null, null, null, 0));
        // For a path naming no known table, insert throws rather than returning null.
        assertThrows(IllegalArgumentException.class, () -> r.insert(Uri.parse(DatabaseSync.baseUri + "/nosuch"), sms));
    }
}
