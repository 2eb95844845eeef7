/*
 * Runs the two download routines of DatabaseSync against the ApiServer rule and checks what lands
 * in the tables. updateRates is expected to fill rates, combined rates, inbound rates, countries
 * and area codes, and updateCurrencies fills currencies plus a preference. Each test calls the
 * routine, then settles the server before reading anything, so the download has finished. The same
 * `now`, in seconds, is passed in and expected back as each table's last-update mark.
 */
package com.meltaria.voip.toolbox;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.meltaria.voip.ApiServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSyncTest {
    @Rule public ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseSync sync = new DatabaseSync(context);
    /**
     * Seconds rather than milliseconds, because it is compared directly with what getLastUpdate
     * returns.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void installDb() throws Exception {
        ApiServer.installDb(context);
    }

    private String at(String table, String column, String where, String arg) {
        // Reads the single requested column of the first row as a string, with a where clause that
        // takes one argument.
        return sync.queryStringAt(table, new String[] { column }, where, new String[] { arg }, null, 0);
    }

    private int count(String table) {
        try (Cursor c = context.getContentResolver().query(Uri.parse(DatabaseSync.baseUri + "/" + table),
                new String[] { "id" }, null, null, null)) {
            // Counts rows through the provider, asking only for the id column.
            return c.getCount();
        }
    }

    @Test
    public void ratesSyncFillsRatesCountriesAndAreaCodes() {
        assertEquals(8, count("countryareacode")); // shipped in the database, kept by the sync below
        sync.updateRates("https://api.example", "PARTNER_NAME_PLACEHOLDER", "PARTNER_PASSWORD_PLACEHOLDER", 0, now, 0);
        server.settle();

        assertEquals(10, count("rates"));
        assertEquals("90", at("rates", "partnerRate", "apiCode=?", "206"));
        // ratescomb holds both directions for one apiCode: its outRate of 90 matches the
        // partnerRate of rates.
        assertEquals("90", at("ratescomb", "outRate", "apiCode=?", "206"));
        assertEquals("20", at("ratescomb", "inRate", "apiCode=?", "206"));
        assertEquals("99999", at("ratesin", "smsRate", "CountryIso=?", "MX"));
        assertEquals(6, count("country"));
        assertEquals(Long.toString(now), at("country", "lastUpdate", "ISOCode=?", "GB"));
        assertEquals("Montreal", at("countryareacode", "name", "areaCode=?", "514"));
        // the country-wide codes of the countries outside zone 1 join the area codes
        assertEquals("France", at("countryareacode", "name", "areaCode=?", "33"));
        // Still 8 rows, the same as before the sync, even though France's code now stands among
        // the area codes.
        assertEquals(8, count("countryareacode"));
        for (String table : new String[] { "rates", "ratesin", "country", "countryAreaCode" }) {
            // The table name is the assertion message, so a failure names the table whose mark is
            // off.
            assertEquals(table, now, sync.getLastUpdate(table));
        }
    }

    @Test
    public void currenciesSyncFillsCurrencies() {
        sync.updateCurrencies("https://api.provider.example", "YOUR_API_USER", "YOUR_API_PASSWORD", 0, Long.toString(now), 0);
        server.settle();

        assertEquals(5, count("currencies"));
        assertEquals("Mexican Peso", at("currencies", "name", "code=?", "MXN"));
        // Read as a float, so it is compared within a tolerance of 0.001.
        assertEquals(1.08f, PreferenceManager.getDefaultSharedPreferences(context).getFloat("uscurrency", 0), 0.001f);
        assertEquals(now, sync.getLastUpdate("currencies"));
    }
}
