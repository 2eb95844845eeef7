/*
 * Exposes an app-local SQLite database through Android's ContentProvider interface, routing each
 * content Uri to one of 21 tables. A static UriMatcher gives each table an odd code and its
 * single-row form (table path plus a numeric segment) the next even code. getTableUri uses that
 * parity to strip a row id, getTableName turns a table Uri into its SQL table name, and
 * getProjectionMap supplies the column map that query hands to SQLiteQueryBuilder. delete, query
 * and update catch their own failures, log them and return 0 or null, while insert and getType
 * throw for Uris they do not recognise. Successful writes call notifyChange, and query cursors
 * register for change notification on the requested Uri.
 */
package com.meltaria.voip.toolbox;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.meltaria.voip.utils.AppLog;

import java.util.HashMap;

/**
 * One provider instance serves all tables; the per-table differences live only in the static
 * matcher codes, the table-name lookup and the projection maps, so adding a table means touching
 * each of those in step.
 */
public class DatabaseCProvider extends ContentProvider {
    /**
     * Authority string that the matcher registers its paths under; a Uri with any other authority
     * gets no matcher code.
     */
    public static final String AUTHORITY = "com.meltaria.voip.toolbox.databasecprovider";
    /**
     * Non-final copy read by the static block below; static initialisers run in textual order, so
     * this is already set when the matcher paths are added.
     */
    static String authority = AUTHORITY;
    /**
     * Built once in the static block: odd codes 1 to 41 mark whole tables, and each even code
     * (table code plus one) marks that table's "/#" row form, a layout that getTableUri and every
     * switch here depend on.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Created in onCreate; every data method fetches a readable or writable database from it per
     * call rather than holding one open.
     */
    private MeltariaDbHelper dbHelper;
    /**
     * Projection maps are filled in the static block with each column name mapped to itself; query
     * passes the one for the requested table to SQLiteQueryBuilder, which rejects requested
     * columns that are not among its keys.
     */
    private static HashMap balanceProjectionMap;
    private static HashMap cdrProjectionMap;
    private static HashMap countryProjectionMap;
    private static HashMap countryAreaCodeProjectionMap;
    private static HashMap ratesProjectionMap;
    private static HashMap hotspotProjectionMap;
    private static HashMap myHotspotProjectionMap;
    private static HashMap hotspotUpdateProjectionMap;
    private static HashMap modifTableProjectionMap;
    private static HashMap accountsProjectionMap;
    private static HashMap callLogsProjectionMap;
    private static HashMap outgoingFiltersProjectionMap;
    private static HashMap messagesProjectionMap;
    private static HashMap countryDialProjectionMap;
    private static HashMap countryDialInternationalProjectionMap;
    private static HashMap countryDialNationalProjectionMap;
    private static HashMap currenciesProjectionMap;
    private static HashMap smsMessagesProjectionMap;
    private static HashMap smsContactsProjectionMap;
    private static HashMap ratesInProjectionMap;
    private static HashMap ratesCombProjectionMap;

    /**
     * Picks the projection map by exact string comparison with each contract's table Uri, so a row
     * Uri (one extra numeric segment) matches none of them and gets null.
     */
    private static HashMap getProjectionMap(Uri uri)
    {
        HashMap projectionMap;
        // The chain is tested top to bottom and the first equal string wins; the order has to
        // follow the same table list as getTableName for the two lookups to agree.
        if (uri.toString().equals(BalanceContract.CONTENT_URI.toString()))
            projectionMap = balanceProjectionMap;
        else if (uri.toString().equals(CdrContract.CONTENT_URI.toString()))
            projectionMap = cdrProjectionMap;
        else if (uri.toString().equals(CountryContract.CONTENT_URI.toString()))
            projectionMap = countryProjectionMap;
        else if (uri.toString().equals(CountryAreaCodeContract.CONTENT_URI.toString()))
            projectionMap = countryAreaCodeProjectionMap;
        else if (uri.toString().equals(RatesContract.CONTENT_URI.toString()))
            projectionMap = ratesProjectionMap;
        else if (uri.toString().equals(HotspotContract.CONTENT_URI.toString()))
            projectionMap = hotspotProjectionMap;
        else if (uri.toString().equals(MyHotspotContract.CONTENT_URI.toString()))
            projectionMap = myHotspotProjectionMap;
        else if (uri.toString().equals(HotspotUpdateContract.CONTENT_URI.toString()))
            projectionMap = hotspotUpdateProjectionMap;
        else if (uri.toString().equals(ModifTableContract.CONTENT_URI.toString()))
            projectionMap = modifTableProjectionMap;
        else if (uri.toString().equals(AccountsContract.CONTENT_URI.toString()))
            projectionMap = accountsProjectionMap;
        else if (uri.toString().equals(CallLogsContract.CONTENT_URI.toString()))
            projectionMap = callLogsProjectionMap;
        else if (uri.toString().equals(OutgoingFiltersContract.CONTENT_URI.toString()))
            projectionMap = outgoingFiltersProjectionMap;
        else if (uri.toString().equals(MessagesContract.CONTENT_URI.toString()))
            projectionMap = messagesProjectionMap;
        else if (uri.toString().equals(CountryDialContract.CONTENT_URI.toString()))
            projectionMap = countryDialProjectionMap;
        else if (uri.toString().equals(CountryDialInternationalContract.CONTENT_URI.toString()))
            projectionMap = countryDialInternationalProjectionMap;
        else if (uri.toString().equals(CountryDialNationalContract.CONTENT_URI.toString()))
            projectionMap = countryDialNationalProjectionMap;
        else if (uri.toString().equals(CurrenciesContract.CONTENT_URI.toString()))
            projectionMap = currenciesProjectionMap;
        else if (uri.toString().equals(SmsMessagesColumns.contentUri.toString()))
            projectionMap = smsMessagesProjectionMap;
        else if (uri.toString().equals(SmsContactsColumns.contentUri.toString()))
            projectionMap = smsContactsProjectionMap;
        else if (uri.toString().equals(RatesInContract.CONTENT_URI.toString()))
            projectionMap = ratesInProjectionMap;
        else if (uri.toString().equals(RatesCombContract.CONTENT_URI.toString()))
            projectionMap = ratesCombProjectionMap;
        else projectionMap = null;
        // Null is returned both for unknown Uris and for row Uris; query calls this for both its
        // table and row branches.
        return projectionMap;
    }

    /**
     * Maps a table Uri to the SQL table name by the same string comparisons as getProjectionMap;
     * row Uris must be passed through getTableUri first or they fall through.
     */
    private static String getTableName(Uri uri) {
        // The empty string is the "unknown" result that delete, insert, query and update test for
        // before touching the database.
        String tableName = "";
        if (uri.toString().equals(BalanceContract.CONTENT_URI.toString()))
            tableName = "balance";
        else if (uri.toString().equals(CdrContract.CONTENT_URI.toString()))
            tableName = "cdr";
        else if (uri.toString().equals(CountryContract.CONTENT_URI.toString()))
            tableName = "country";
        else if (uri.toString().equals(CountryAreaCodeContract.CONTENT_URI.toString()))
            tableName = "countryareacode";
        else if (uri.toString().equals(RatesContract.CONTENT_URI.toString()))
            tableName = "rates";
        else if (uri.toString().equals(HotspotContract.CONTENT_URI.toString()))
            tableName = "hotspot";
        else if (uri.toString().equals(MyHotspotContract.CONTENT_URI.toString()))
            tableName ="myhotspot";
        else if (uri.toString().equals(HotspotUpdateContract.CONTENT_URI.toString()))
            tableName = "hotspotUpdate";
        else if (uri.toString().equals(ModifTableContract.CONTENT_URI.toString()))
            tableName = "modifTable";
        else if (uri.toString().equals(AccountsContract.CONTENT_URI.toString()))
            tableName = "accounts";
        else if (uri.toString().equals(CallLogsContract.CONTENT_URI.toString()))
            tableName = "calllogs";
        else if (uri.toString().equals(OutgoingFiltersContract.CONTENT_URI.toString()))
            tableName = "outgoingfilters";
        else if (uri.toString().equals(MessagesContract.CONTENT_URI.toString()))
            tableName = "messages";
        else if (uri.toString().equals(CountryDialContract.CONTENT_URI.toString()))
            tableName = "countryDial";
        else if (uri.toString().equals(CountryDialInternationalContract.CONTENT_URI.toString()))
            tableName = "countryDialInternational";
        else if (uri.toString().equals(CountryDialNationalContract.CONTENT_URI.toString()))
            tableName = "countryDialNational";
        else if (uri.toString().equals(CurrenciesContract.CONTENT_URI.toString()))
            tableName = "currencies";
        else if (uri.toString().equals(SmsMessagesColumns.contentUri.toString()))
            tableName = "smsmessages";
        else if (uri.toString().equals(SmsContactsColumns.contentUri.toString()))
            tableName = "smscontacts";
        else if (uri.toString().equals(RatesInContract.CONTENT_URI.toString()))
            tableName = "ratesin";
        else if (uri.toString().equals(RatesCombContract.CONTENT_URI.toString()))
            tableName = "ratescomb";
        // Each returned name equals the matching path string registered in the static block, e.g.
        // the countryDial Uri yields "countryDial" with its mixed case kept.
        return tableName;
    }

    /**
     * Returns the table Uri for a row Uri, or the Uri itself when it addresses a whole table.
     */
    private static Uri getTableUri(Uri uri) {
        // Odd codes are table Uris and are returned unchanged; UriMatcher.NO_MATCH is -1 and -1 %
        // 2 is -1 in Java, so an unmatched Uri also comes back unchanged and is rejected later by
        // getTableName.
        if (uriMatcher.match(uri) % 2 != 0)
            return uri;
        // For an even (row) code the text after the last slash is dropped, e.g. ".../cdr/7"
        // becomes ".../cdr", which getTableName can then resolve to "cdr".
        String uriString = uri.toString();
        return Uri.parse(uriString.substring(0, uriString.lastIndexOf('/')));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            // Both table and row Uris resolve to the same table name here because the row id is
            // stripped first.
            String tableName = getTableName(getTableUri(uri));
            // This exception is caught by the handler at the end of the method, so an unknown Uri
            // does not reach the caller; it just gets a count of 0.
            if (tableName.equals(""))
                throw new IllegalArgumentException("Unknown URI "+uri);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String id;
            // The matcher code is taken from the original Uri, not the stripped one, so odd codes
            // go to the plain table delete and even codes to the id-restricted delete.
            switch (uriMatcher.match(uri)) {
                case 1://BALANCE
                case 3://CDR
                case 5://COUNTRY
                case 7://COUNTRYAREACODE
                case 9://RATES
                case 11://HOTSPOT
                case 13://MYHOTSPOT
                case 15://HOTSPOTUPDATE
                case 17://MODIFTABLE
                case 19://ACCOUNTS
                case 21://CALLLOGS
                case 23://OUTGOINGFILTERS
                case 25://MESSAGES
                case 27://COUNTRYDIAL
                case 29://COUNTRYDIALINTERNATIONAL
                case 31://COUNTRYDIALNATIONAL
                case 33://CURRENCIES
                case 35://SMSMESSAGES
                case 37://SMSCONTACTS
                case 39://RATESIN
                case 41://RATESCOMB
                    // The caller's selection and arguments are used as given; a null or empty
                    // selection removes every row of the table.
                    count = db.delete(tableName, selection, selectionArgs);
                    break;
                case 2://BALANCE_ID
                    // Segment 0 is the table path and segment 1 the row id; the "/#" pattern only
                    // matches digits, so this is a number such as "7".
                    id = uri.getPathSegments().get(1);
                    // Builds "id=7" alone, or "id=7 AND (src=?)" when a selection is given; the
                    // parentheses keep an OR inside the caller's selection from escaping the id
                    // test, and selectionArgs still bind to the caller's placeholders.
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 4://CDR_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 6://COUNTRY_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 8://COUNTRYAREACODE_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 10://RATES_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 12://HOTSPOT_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 14://MYHOTSPOT_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 16://HOTSPOTUPDATE_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 18://MODIFTABLE_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 20://ACCOUNT_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 22://CALLLOG_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 24://OUTGOINGFILTER_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 26://MESSAGES_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 28://COUNTRYDIAL_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 30://COUNTRYDIALINTERNATIONAL_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 32://COUNTRYDIALNATIONAL_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 34://CURRENCY_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 36://SMSMESSAGES_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 38://SMSCONTACTS_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 40://RATESIN_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                case 42://RATESCOMB_ID
                    id = uri.getPathSegments().get(1);
                    count = db.delete(tableName, "id=" + id +
                                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;
                // Reached by a Uri whose string equals a known table Uri but which the matcher
                // does not recognise; the exception is caught below like any other failure.
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // Observers are told only after the delete returned; the notification goes to the Uri
            // as given, row or table.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        catch (Exception e)
        {
            // Any failure, including an unknown Uri, an SQL error or a missing database, is logged
            // and swallowed; count keeps its last value, which is 0 unless the delete itself
            // completed.
            AppLog.e("DatabaseCProvider", "cant delete record");
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String contentType;
        switch (uriMatcher.match(uri)) {
            case 1://BALANCE
                contentType = "vnd.android.cursor.dir/vnd.meltaria.balance";
                break;
            case 2://BALANCE_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.balance";
                break;
            case 3://CDR
                contentType = "vnd.android.cursor.dir/vnd.meltaria.cdr";
                break;
            case 4://CDR_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.cdr";
                break;
            case 5://COUNTRY
                contentType = "vnd.android.cursor.dir/vnd.meltaria.country";
                break;
            case 6://COUNTRY_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.country";
                break;
            case 7://COUNTRYAREACODE
                contentType = "vnd.android.cursor.dir/vnd.meltaria.countryareacode";
                break;
            case 8://COUNTRYAREACODE_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.countryareacode";
                break;
            case 9://RATES
                contentType = "vnd.android.cursor.dir/vnd.meltaria.rates";
                break;
            case 10://RATES_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.rates";
                break;
            case 11://HOTSPOT
                contentType = "vnd.android.cursor.dir/vnd.meltaria.hotspot";
                break;
            case 12://HOTSPOT_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.hotspot";
                break;
            case 13://MYHOTSPOT
                contentType = "vnd.android.cursor.dir/vnd.meltaria.myhotspot";
                break;
            case 14://MYHOTSPOT_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.myhotspot";
                break;
            case 15://HOTSPOTUPDATE
                contentType = "vnd.android.cursor.dir/vnd.meltaria.hotspotUpdate";
                break;
            case 16://HOTSPOTUPDATE_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.hotspotUpdate";
                break;
            case 17://MODIFTABLE
                contentType = "vnd.android.cursor.dir/vnd.meltaria.modifTable";
                break;
            case 18://MODIFTABLE_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.modifTable";
                break;
            case 19://ACCOUNTS
                contentType = "vnd.android.cursor.dir/vnd.meltaria.accounts";
                break;
            case 20://ACCOUNTS_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.accounts";
                break;
            case 21://CALLLOGS
                contentType = "vnd.android.cursor.dir/vnd.meltaria.calllogs";
                break;
            case 22://CALLLOGS_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.calllogs";
                break;
            case 23://OUTGOINGFILTER
                // The suffix here is "filters" rather than the path name "outgoingfilters", so
                // callers comparing types must use this string.
                contentType = "vnd.android.cursor.dir/vnd.meltaria.filters";
                break;
            case 24://OUTGOINGFILTER_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.filters";
                break;
            case 25://MESSAGES
                contentType = "vnd.android.cursor.dir/vnd.meltaria.messages";
                break;
            case 26://MESSAGES_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.messages";
                break;
            case 27://COUNTRYDIAL
                contentType = "vnd.android.cursor.dir/vnd.meltaria.countryDial";
                break;
            case 28://COUNTRYDIAL_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.countryDial";
                break;
            case 29://COUNTRYDIALINTERNATIONAL
                contentType = "vnd.android.cursor.dir/vnd.meltaria.countryDialInternational";
                break;
            case 30://COUNTRYDIALINTERNATIONAL_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.countryDialInternational";
                break;
            case 31://COUNTRYDIALNATIONAL
                contentType = "vnd.android.cursor.dir/vnd.meltaria.countryDialNational";
                break;
            case 32://COUNTRYDIALNATIONAL_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.countryDialNational";
                break;
            case 33://CURRENCIES
                contentType = "vnd.android.cursor.dir/vnd.meltaria.currencies";
                break;
            case 34://CURRENCIES_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.currencies";
                break;
            case 35://SMSMESSAGES
                contentType = "vnd.android.cursor.dir/vnd.meltaria.smsmessages";
                break;
            case 36://SMSMESSAGES_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.smsmessages";
                break;
            case 37://SMSCONTACTS
                contentType = "vnd.android.cursor.dir/vnd.meltaria.smscontacts";
                break;
            case 38://SMSCONTACTS_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.smscontacts";
                break;
            case 39://RATESIN
                contentType = "vnd.android.cursor.dir/vnd.meltaria.ratesin";
                break;
            case 40://RATESIN_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.ratesin";
                break;
            case 41://RATESCOMB
                contentType = "vnd.android.cursor.dir/vnd.meltaria.ratescomb";
                break;
            case 42://RATESCOMB_ID
                contentType = "vnd.android.cursor.item/vnd.meltaria.ratescomb";
                break;
            default:
                // Unlike delete, query and update, an unknown Uri propagates out of getType as an
                // IllegalArgumentException.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The Uri is not passed through getTableUri here, so a row Uri resolves to "" and is
        // rejected; inserts only accept table Uris.
        String tableName = getTableName(uri);
        // Not wrapped in a try, so this exception reaches the caller directly.
        if (tableName.equals(""))
            throw new IllegalArgumentException("Unknown URI "+uri);
        ContentValues cv;
        // A copy is made so the caller's object is not handed to the database, and null becomes an
        // empty set of values.
        if (values != null) cv = new ContentValues(values);
        else cv = new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // insertOrThrow raises SQLException on a failed insert instead of returning -1; an empty
        // values set relies on the "" null-column hack argument for SQLite to accept the
        // statement.
        long _id = db.insertOrThrow(tableName, "", cv);
        Uri elementUri;
        // The row is already written before this switch runs; the switch only decides which
        // contract Uri to append the id to, which Uri to notify and whether to accept the id.
        switch (uriMatcher.match(uri)) {
            case 1://BALANCE
                // Ids are accepted only when positive; a zero or negative id falls to the
                // SQLException thrown after the switch.
                if (_id > 0)
                {
                    // E.g. an id of 15 produces the balance contract Uri with "/15" appended, and
                    // that row Uri, not the table Uri, is what observers are notified about.
                    elementUri = ContentUris.withAppendedId(BalanceContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 3://CDR
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(CdrContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 5://COUNTRY
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(CountryContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 7://COUNTRYAREACODE
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(CountryAreaCodeContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 9://RATES
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(RatesContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 11://HOTSPOT
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(HotspotContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 13://MYHOTSPOT
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(MyHotspotContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 15://HOTSPOTUPDATE
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(HotspotUpdateContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 17://MODIFTABLE
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(ModifTableContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 19://ACCOUNTS
                // Accounts accept any id from 0 upward, so an account stored with id 0 still gets
                // a Uri and a notification, whereas other tables would reject it.
                if (_id > -1)
                {
                    elementUri = ContentUris.withAppendedId(AccountsContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    // Accounts are the only inserts that also log the new id.
                    AppLog.info("DatabaseCProvider", "new account added accountid: " + _id);
                    return elementUri;
                }
                break;
            case 21://CALLLOGS
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(CallLogsContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 23://OUTGOINGFILTERS
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(OutgoingFiltersContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 25://MESSAGES
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(MessagesContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 27://COUNTRYDIAL
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(CountryDialContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 29://COUNTRYDIALINTERNATIONAL
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(CountryDialInternationalContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 31://COUNTRYDIALNATIONAL
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(CountryDialNationalContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 33://CURRENCIES
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(CurrenciesContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 35://SMSMESSAGES
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(SmsMessagesColumns.contentUri, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 37://SMSCONTACTS
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(SmsContactsColumns.contentUri, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 39://RATESIN
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(RatesInContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            case 41://RATESCOMB
                if (_id > 0)
                {
                    elementUri = ContentUris.withAppendedId(RatesCombContract.CONTENT_URI, _id);
                    getContext().getContentResolver().notifyChange(elementUri, null);
                    return elementUri;
                }
                break;
            // Reached when the Uri string matched a table Uri in getTableName but the matcher gave
            // no table code; the row has already been inserted by then.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Reached only through a break, i.e. when the returned id was not in the accepted range
        // for its table.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new MeltariaDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try
        {
            // As in delete, the row id is stripped before the table name lookup, so ".../rates/12"
            // still resolves to "rates".
            String tableName = getTableName(getTableUri(uri));
            if (tableName.equals(""))
                throw new IllegalArgumentException("Unknown URI "+uri);
            // true when the uri addresses a whole table, false for a single row
            boolean match = true;
            // The builder is limited to the one resolved table; no joins are configured.
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tableName);
            // Each branch checks that a table Uri also carries that table's odd matcher code; a
            // Uri that passes the string test but has another code is treated as a row request
            // below.
            if (uri.toString().equals(BalanceContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 1)
                    match = false;
            } else if (uri.toString().equals(CdrContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 3)
                    match = false;
            } else if (uri.toString().equals(CountryContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 5)
                    match = false;
            } else if (uri.toString().equals(CountryAreaCodeContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 7)
                    match = false;
            } else if (uri.toString().equals(RatesContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 9)
                    match = false;
            } else if (uri.toString().equals(HotspotContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 11)
                    match = false;
            } else if (uri.toString().equals(MyHotspotContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 13)
                    match = false;
            } else if (uri.toString().equals(HotspotUpdateContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 15)
                    match = false;
            } else if (uri.toString().equals(ModifTableContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 17)
                    match = false;
            } else if (uri.toString().equals(AccountsContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 19)
                    match = false;
            } else if (uri.toString().equals(CallLogsContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 21)
                    match = false;
            } else if (uri.toString().equals(OutgoingFiltersContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 23)
                    match = false;
            } else if (uri.toString().equals(MessagesContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 25)
                    match = false;
            } else if (uri.toString().equals(CountryDialContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 27)
                    match = false;
            } else if (uri.toString().equals(CountryDialInternationalContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 29)
                    match = false;
            } else if (uri.toString().equals(CountryDialNationalContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 31)
                    match = false;
            } else if (uri.toString().equals(CurrenciesContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 33)
                    match = false;
            } else if (uri.toString().equals(SmsMessagesColumns.contentUri.toString())) {
                if (uriMatcher.match(uri) != 35)
                    match = false;
            } else if (uri.toString().equals(SmsContactsColumns.contentUri.toString())) {
                if (uriMatcher.match(uri) != 37)
                    match = false;
            } else if (uri.toString().equals(RatesInContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 39)
                    match = false;
            } else if (uri.toString().equals(RatesCombContract.CONTENT_URI.toString())) {
                if (uriMatcher.match(uri) != 41)
                    match = false;
            } else {
                // A row Uri such as ".../rates/12" carries an extra segment, so it equals none of
                // the table Uris and always ends up here.
                match = false;
            }
            // Table requests get the table's projection map, restricting requested columns to the
            // listed names.
            if (match)
                qb.setProjectionMap(getProjectionMap(uri));
            else
            {
                // For a row Uri getProjectionMap also compares against table Uris, so null is
                // passed here.
                qb.setProjectionMap(getProjectionMap(uri));
                // Restricts results to the row id from segment 1, e.g. "id=12"; SQLiteQueryBuilder
                // combines this with the caller's selection.
                qb.appendWhere("id=" + uri.getPathSegments().get(1));
            }
            String orderBy;
            // Without an order the newest ids come first, e.g. ids 30, 29, 28; every table here
            // has an "id" column in its map, which this default relies on.
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "id desc";
            } else {
                orderBy = sortOrder;
            }

            // Reads use the readable database, while delete, insert and update use the writable
            // one.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // A null projection with a projection map set returns every mapped column; no grouping
            // or having clause is ever applied.
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
            // Registers the cursor for changes on the exact requested Uri, so notifications sent
            // by the write methods for that Uri reach it.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        catch (Exception ex)
        {
            // Failures, including unknown Uris and rejected column names, are logged and the
            // method returns null, so callers must check the cursor before using it.
            AppLog.e("DatabaseCProvider", "cant get the cursor ");
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        try
        {
        // The try covers the whole update, so an unknown Uri thrown here ends in the catch block
        // below rather than at the caller.
        String tableName = getTableName(getTableUri(uri));
        if (tableName.equals(""))
            throw new IllegalArgumentException("Unknown URI "+uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String id;
        switch (uriMatcher.match(uri)) {
            case 1://BALANCE
            case 3://CDR
            case 5://COUNTRY
            case 7://COUNTRYAREACODE
            case 9://RATES
            case 11://HOTSPOT
            case 13://MYHOTSPOT
            case 15://HOTSPOTUPDATE
            case 17://MODIFTABLE
            case 19://ACCOUNTS
            case 21://CALLLOGS
            case 23://OUTGOINGFILTERS
            case 25://MESSAGES
            case 27://COUNTRYDIAL
            case 29://COUNTRYDIALINTERNATIONAL
            case 31://COUNTRYDIALNATIONAL
            case 33://CURRENCIES
            case 35://SMSMESSAGES
            case 37://SMSCONTACTS
            case 39://RATESIN
            case 41://RATESCOMB
                // A null or empty selection updates every row of the table with the given values.
                count = db.update(tableName, values, selection, selectionArgs);
                break;
            case 2://BALANCE_ID
                // The numeric id comes from the "/#" segment; e.g. ".../accounts/3" with selection
                // "active=?" updates where "id=3 AND (active=?)".
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 4://CDR_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 6://COUNTRY_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 8://COUNTRYAREACODE_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 10://RATES_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 12://HOTSPOT_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 14://MYHOTSPOT_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 16://HOTSPOTUPDATE_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 18://MODIFTABLE_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 20://ACCOUNTS_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 22://CALLLOGS_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 24://OUTGOINGFILTERS_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 26://MESSAGES_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 28://COUNTRYDIAL_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 30://COUNTRYDIALINTERNATIONAL_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 32://COUNTRYDIALNATIONAL_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 34://CURRENCIES_ID
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 36:
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 38:
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 40:
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 42:
                id = uri.getPathSegments().get(1);
                count = db.update(tableName, values, "id=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified only after a successful update, on the Uri exactly as the caller
        // passed it.
        getContext().getContentResolver().notifyChange(uri, null);
        }
        catch (Exception ex)
        {
            // The failed update is logged and is not retried; the method still returns count,
            // normally 0.
            AppLog.e("DatabaseCProvider", "cant update record");
            try
            {
                // The raw Uri is used, so only the currencies table Uri triggers the repair below;
                // its row form resolves to "" and skips it.
                String tableName = getTableName(uri);
                if (tableName.equalsIgnoreCase("currencies"))
                {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // Creates the currencies table if it does not exist so that later updates can
                    // succeed; its columns must stay in step with currenciesProjectionMap (id,
                    // apiCode, active, code, euroRate, name).
                    String sqlCreationController = "CREATE TABLE IF NOT EXISTS currencies (id INTEGER PRIMARY KEY AUTOINCREMENT, apiCode INTEGER, active varchar(2), code varchar(3), euroRate FLOAT, name varchar(40));";
                    db.execSQL(sqlCreationController);
                }
            }
            catch (Exception ex1)
            {
                // A failure of the recovery is only logged; the caller still receives the count
                // from the failed update.
                AppLog.e("DatabaseCProvider", "can not update record");
            }
        }
        // Callers cannot tell a failed update from one that matched no rows, since both return 0.
        return count;
    }

    static {
        // Each path string is identical to the table name returned by getTableName, so a table's
        // Uri path and its SQL table share one name.
        String providerPathBalance = "balance";
        String providerPathCdr = "cdr";
        String providerPathCountry = "country";
        String providerPathCountryAreaCode = "countryareacode";
        String providerPathRates = "rates";
        String providerPathHotspot = "hotspot";
        String providerPathMyHotspot = "myhotspot";
        String providerPathHotspotUpdate = "hotspotUpdate";
        String providerPathModifTable = "modifTable";
        String providerPathAccounts = "accounts";
        String providerPathCallLogs = "calllogs";
        String providerPathOutgoingFilters = "outgoingfilters";
        String providerPathMessages = "messages";
        String providerPathCountryDial = "countryDial";
        String providerPathCountryDialInternational = "countryDialInternational";
        String providerPathCountryDialNational = "countryDialNational";
        String providerPathCurrencies = "currencies";
        String providerPathSmsMessages = "smsmessages";
        String providerPathSmsContacts = "smscontacts";
        String providerPathRatesIn = "ratesin";
        String providerPathRatesComb = "ratescomb";

        // Uris matching none of the registered patterns get NO_MATCH (-1), which the switches send
        // to their default branches.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        //BALANCE
        uriMatcher.addURI(authority, providerPathBalance, 1);
        // The "/#" pattern matches only a numeric segment, so a non-numeric id such as
        // ".../balance/abc" is left unmatched instead of reaching the id clauses.
        uriMatcher.addURI(authority, providerPathBalance + "/#", 2);

        // Each key is a column a caller may request and each value the SQL used for it; mapping
        // names to themselves exposes the columns unchanged while rejecting names outside the
        // list.
        balanceProjectionMap = new HashMap();
        balanceProjectionMap.put("id", "id");
        balanceProjectionMap.put("prepaid", "prepaid");
        balanceProjectionMap.put("planName", "planName");
        balanceProjectionMap.put("planStartDate", "planStartDate");
        balanceProjectionMap.put("planEndDate", "planEndDate");
        balanceProjectionMap.put("planInMinutes", "planInMinutes");
        balanceProjectionMap.put("planOutMinutes", "planOutMinutes");
        balanceProjectionMap.put("planInMinutesRem", "planInMinutesRem");
        balanceProjectionMap.put("planOutMinutesRem", "planOutMinutesRem");
        //CDR
        uriMatcher.addURI(authority, providerPathCdr, 3);
        uriMatcher.addURI(authority, providerPathCdr + "/#", 4);

        // Code 3 is the cdr table and 4 a single cdr row; the map lists the columns query lets
        // callers request from cdr.
        cdrProjectionMap = new HashMap();
        cdrProjectionMap.put("id", "id");
        cdrProjectionMap.put("calldate", "calldate");
        cdrProjectionMap.put("src", "src");
        cdrProjectionMap.put("dst", "dst");
        cdrProjectionMap.put("duration", "duration");
        cdrProjectionMap.put("callType", "callType");
        cdrProjectionMap.put("rate", "rate");
        cdrProjectionMap.put("cost", "cost");
        cdrProjectionMap.put("ISOCode", "ISOCode");

        //COUNTRY
        uriMatcher.addURI(authority, providerPathCountry, 5);
        uriMatcher.addURI(authority, providerPathCountry + "/#", 6);

        countryProjectionMap = new HashMap();
        countryProjectionMap.put("id", "id");
        countryProjectionMap.put("uid", "uid");
        countryProjectionMap.put("name", "name");
        countryProjectionMap.put("ISOCode", "ISOCode");
        countryProjectionMap.put("telephonyCode", "telephonyCode");
        countryProjectionMap.put("IDDPrefix", "IDDPrefix");
        countryProjectionMap.put("NDDPrefix", "NDDPrefix");
        countryProjectionMap.put("minimumDigits", "minimumDigits");
        countryProjectionMap.put("phoneFormat", "phoneFormat");
        countryProjectionMap.put("aliasSet_uid", "aliasSet_uid");
        countryProjectionMap.put("maximumNumberOfDigits", "maximumNumberOfDigits");
        countryProjectionMap.put("regionName", "regionName");
        countryProjectionMap.put("lastUpdate", "lastUpdate");

        //COUNTRYAREACODE
        uriMatcher.addURI(authority, providerPathCountryAreaCode, 7);
        uriMatcher.addURI(authority, providerPathCountryAreaCode + "/#", 8);

        countryAreaCodeProjectionMap = new HashMap();
        countryAreaCodeProjectionMap.put("id", "id");
        countryAreaCodeProjectionMap.put("country_uid", "country_uid");
        countryAreaCodeProjectionMap.put("areaCode", "areaCode");
        countryAreaCodeProjectionMap.put("name", "name");
        countryAreaCodeProjectionMap.put("completeAreaCode", "completeAreaCode");
        countryAreaCodeProjectionMap.put("apiCode", "apiCode");

        //RATES
        uriMatcher.addURI(authority, providerPathRates, 9);
        uriMatcher.addURI(authority, providerPathRates + "/#", 10);

        ratesProjectionMap = new HashMap();
        ratesProjectionMap.put("id", "id");
        ratesProjectionMap.put("CountryId", "CountryId");
        ratesProjectionMap.put("CountryName", "CountryName");
        ratesProjectionMap.put("CountryShName", "CountryShName");
        ratesProjectionMap.put("CountryIso", "CountryIso");
        ratesProjectionMap.put("subCountry", "subCountry");
        ratesProjectionMap.put("partnerRate", "partnerRate");
        ratesProjectionMap.put("apiCode", "apiCode");

        //HOTSPOT
        uriMatcher.addURI(authority, providerPathHotspot, 11);
        uriMatcher.addURI(authority, providerPathHotspot + "/#", 12);

        hotspotProjectionMap = new HashMap();
        hotspotProjectionMap.put("id", "id");
        hotspotProjectionMap.put("apiCode", "apiCode");
        hotspotProjectionMap.put("ssid", "ssid");
        hotspotProjectionMap.put("mac", "mac");
        hotspotProjectionMap.put("longitude", "longitude");
        hotspotProjectionMap.put("latitude", "latitude");
        hotspotProjectionMap.put("qos", "qos");
        hotspotProjectionMap.put("lastUpdate", "lastUpdate");

        //MY HOTSPOT
        uriMatcher.addURI(authority, providerPathMyHotspot, 13);
        uriMatcher.addURI(authority, providerPathMyHotspot + "/#", 14);

        myHotspotProjectionMap = new HashMap();
        myHotspotProjectionMap.put("id", "id");
        myHotspotProjectionMap.put("apiCode", "apiCode");
        myHotspotProjectionMap.put("ssid", "ssid");
        myHotspotProjectionMap.put("mac", "mac");
        myHotspotProjectionMap.put("longitude", "longitude");
        myHotspotProjectionMap.put("latitude", "latitude");
        myHotspotProjectionMap.put("qos", "qos");
        myHotspotProjectionMap.put("lastUpdate", "lastUpdate");
        myHotspotProjectionMap.put("street", "street");
        myHotspotProjectionMap.put("city", "city");
        myHotspotProjectionMap.put("region", "region");
        myHotspotProjectionMap.put("country", "country");

        //HOTSPOT UPDATE
        uriMatcher.addURI(authority, providerPathHotspotUpdate, 15);
        uriMatcher.addURI(authority, providerPathHotspotUpdate + "/#", 16);

        hotspotUpdateProjectionMap = new HashMap();
        hotspotUpdateProjectionMap.put("id", "id");
        hotspotUpdateProjectionMap.put("reqTopLeftLng", "reqTopLeftLng");
        hotspotUpdateProjectionMap.put("reqBottomRightLng", "reqBottomRightLng");
        hotspotUpdateProjectionMap.put("reqTopLeftLat", "reqTopLeftLat");
        hotspotUpdateProjectionMap.put("reqBottomRightLat", "reqBottomRightLat");
        hotspotUpdateProjectionMap.put("lastUpdate", "lastUpdate");
        hotspotUpdateProjectionMap.put("reqDate", "reqDate");

        //MODIF TABLE
        uriMatcher.addURI(authority, providerPathModifTable, 17);
        uriMatcher.addURI(authority, providerPathModifTable + "/#", 18);

        modifTableProjectionMap = new HashMap();
        modifTableProjectionMap.put("id", "id");
        modifTableProjectionMap.put("tableName", "tableName");
        modifTableProjectionMap.put("lastUpdate", "lastUpdate");

        //ACCOUNTS
        uriMatcher.addURI(authority, providerPathAccounts, 19);
        uriMatcher.addURI(authority, providerPathAccounts + "/#", 20);

        // The accounts map is the widest here; any column added to the accounts table must also be
        // added to this map before query will return it.
        accountsProjectionMap = new HashMap();
        accountsProjectionMap.put("id", "id");
        accountsProjectionMap.put("active", "active");
        accountsProjectionMap.put("wizard", "wizard");
        accountsProjectionMap.put("display_name", "display_name");
        accountsProjectionMap.put("priority", "priority");
        accountsProjectionMap.put("acc_id", "acc_id");
        accountsProjectionMap.put("reg_uri", "reg_uri");
        accountsProjectionMap.put("mwi_enabled", "mwi_enabled");
        accountsProjectionMap.put("publish_enabled", "publish_enabled");
        accountsProjectionMap.put("reg_timeout", "reg_timeout");
        accountsProjectionMap.put("ka_interval", "ka_interval");
        accountsProjectionMap.put("pidf_tuple_id", "pidf_tuple_id");
        accountsProjectionMap.put("force_contact", "force_contact");
        accountsProjectionMap.put("allow_contact_rewrite", "allow_contact_rewrite");
        accountsProjectionMap.put("contact_rewrite_method", "contact_rewrite_method");
        accountsProjectionMap.put("contact_params", "contact_params");
        accountsProjectionMap.put("contact_uri_params", "contact_uri_params");
        accountsProjectionMap.put("transport", "transport");
        accountsProjectionMap.put("use_srtp", "use_srtp");
        accountsProjectionMap.put("proxy", "proxy");
        accountsProjectionMap.put("realm", "realm");
        accountsProjectionMap.put("scheme", "scheme");
        accountsProjectionMap.put("username", "username");
        accountsProjectionMap.put("datatype", "datatype");
        accountsProjectionMap.put("data", "data");

        //CALLLOGS
        uriMatcher.addURI(authority, providerPathCallLogs, 21);
        uriMatcher.addURI(authority, providerPathCallLogs + "/#", 22);

        // Call log columns include "new" and "date", which are kept as-is in the map, so callers
        // must request them by those exact names.
        callLogsProjectionMap = new HashMap();
        callLogsProjectionMap.put("id", "id");
        callLogsProjectionMap.put("name", "name");
        callLogsProjectionMap.put("numberlabel", "numberlabel");
        callLogsProjectionMap.put("numbertype", "numbertype");
        callLogsProjectionMap.put("date", "date");
        callLogsProjectionMap.put("duration", "duration");
        callLogsProjectionMap.put("new", "new");
        callLogsProjectionMap.put("number", "number");
        callLogsProjectionMap.put("type", "type");

        //OUTGOINGFILTERS
        uriMatcher.addURI(authority, providerPathOutgoingFilters, 23);
        uriMatcher.addURI(authority, providerPathOutgoingFilters + "/#", 24);

        outgoingFiltersProjectionMap = new HashMap();
        outgoingFiltersProjectionMap.put("id", "id");
        outgoingFiltersProjectionMap.put("priority", "priority");
        outgoingFiltersProjectionMap.put("account", "account");
        outgoingFiltersProjectionMap.put("matches", "matches");
        outgoingFiltersProjectionMap.put("replace", "replace");
        outgoingFiltersProjectionMap.put("action", "action");

        //MESSAGES
        uriMatcher.addURI(authority, providerPathMessages, 25);
        uriMatcher.addURI(authority, providerPathMessages + "/#", 26);

        messagesProjectionMap = new HashMap();
        messagesProjectionMap.put("id", "id");
        messagesProjectionMap.put("sender", "sender");
        messagesProjectionMap.put("receiver", "receiver");
        messagesProjectionMap.put("contact", "contact");
        messagesProjectionMap.put("body", "body");
        messagesProjectionMap.put("mime_type", "mime_type");
        messagesProjectionMap.put("type", "type");
        messagesProjectionMap.put("date", "date");
        messagesProjectionMap.put("status", "status");
        messagesProjectionMap.put("read", "read");

        //COUNTRYDIAL
        uriMatcher.addURI(authority, providerPathCountryDial, 27);
        uriMatcher.addURI(authority, providerPathCountryDial + "/#", 28);

        countryDialProjectionMap = new HashMap();
        countryDialProjectionMap.put("id", "id");
        countryDialProjectionMap.put("ISOCode", "ISOCode");
        countryDialProjectionMap.put("telephonyCode", "telephonyCode");
        countryDialProjectionMap.put("isZeroNationalOnly", "isZeroNationalOnly");

        //COUNTRYDIALINTERNATIONAL
        uriMatcher.addURI(authority, providerPathCountryDialInternational, 29);
        uriMatcher.addURI(authority, providerPathCountryDialInternational + "/#", 30);

        // The two country dial tables each hold a telephony code plus one prefix column, "IDD"
        // here and "NDD" for the national table below.
        countryDialInternationalProjectionMap = new HashMap();
        countryDialInternationalProjectionMap.put("id", "id");
        countryDialInternationalProjectionMap.put("telephonyCode", "telephonyCode");
        countryDialInternationalProjectionMap.put("IDD", "IDD");

        //COUNTRYDIALNATIONAL
        uriMatcher.addURI(authority, providerPathCountryDialNational, 31);
        uriMatcher.addURI(authority, providerPathCountryDialNational + "/#", 32);

        countryDialNationalProjectionMap = new HashMap();
        countryDialNationalProjectionMap.put("id", "id");
        countryDialNationalProjectionMap.put("telephonyCode", "telephonyCode");
        countryDialNationalProjectionMap.put("NDD", "NDD");

        //CURRENCIES
        uriMatcher.addURI(authority, providerPathCurrencies, 33);
        uriMatcher.addURI(authority, providerPathCurrencies + "/#", 34);

        // Keep this column list in step with the CREATE TABLE statement that update runs for
        // currencies after a failure.
        currenciesProjectionMap = new HashMap();
        currenciesProjectionMap.put("id", "id");
        currenciesProjectionMap.put("apiCode", "apiCode");
        currenciesProjectionMap.put("active", "active");
        currenciesProjectionMap.put("code", "code");
        currenciesProjectionMap.put("euroRate", "euroRate");
        currenciesProjectionMap.put("name", "name");

        //SMS MESSAGES
        uriMatcher.addURI(authority, providerPathSmsMessages, 35);
        uriMatcher.addURI(authority, providerPathSmsMessages + "/#", 36);

        smsMessagesProjectionMap = new HashMap();
        smsMessagesProjectionMap.put("id", "id");
        smsMessagesProjectionMap.put("apiCode", "apiCode");
        smsMessagesProjectionMap.put("ctcNo", "ctcNo");
        smsMessagesProjectionMap.put("msgDate", "msgDate");
        smsMessagesProjectionMap.put("isRead", "isRead");
        smsMessagesProjectionMap.put("message", "message");

        //SMS CONTACTS
        uriMatcher.addURI(authority, providerPathSmsContacts, 37);
        uriMatcher.addURI(authority, providerPathSmsContacts + "/#", 38);

        smsContactsProjectionMap = new HashMap();
        smsContactsProjectionMap.put("id", "id");
        smsContactsProjectionMap.put("ctcName", "ctcName");
        smsContactsProjectionMap.put("ctcNo", "ctcNo");
        smsContactsProjectionMap.put("didNo", "didNo");
        smsContactsProjectionMap.put("newMsg", "newMsg");
        smsContactsProjectionMap.put("isSMS", "isSMS");
        smsContactsProjectionMap.put("isDel", "isDel");

        //RATESIN
        uriMatcher.addURI(authority, providerPathRatesIn, 39);
        uriMatcher.addURI(authority, providerPathRatesIn + "/#", 40);

        ratesInProjectionMap = new HashMap();
        ratesInProjectionMap.put("id", "id");
        ratesInProjectionMap.put("CountryId", "CountryId");
        ratesInProjectionMap.put("CountryName", "CountryName");
        ratesInProjectionMap.put("CountryIso", "CountryIso");
        ratesInProjectionMap.put("smsRate", "smsRate");
        ratesInProjectionMap.put("inRate", "inRate");
        ratesInProjectionMap.put("apiCode", "apiCode");

        //RATES COMB
        uriMatcher.addURI(authority, providerPathRatesComb, 41);
        uriMatcher.addURI(authority, providerPathRatesComb + "/#", 42);

        // Last registration: codes 41 and 42 close the odd/even sequence, so the next table added
        // would take 43 and 44 and need matching cases in every switch.
        ratesCombProjectionMap = new HashMap();
        ratesCombProjectionMap.put("id", "id");
        ratesCombProjectionMap.put("CountryId", "CountryId");
        ratesCombProjectionMap.put("CountryName", "CountryName");
        ratesCombProjectionMap.put("CountryShName", "CountryShName");
        ratesCombProjectionMap.put("CountryIso", "CountryIso");
        ratesCombProjectionMap.put("subCountry", "subCountry");
        ratesCombProjectionMap.put("smsRate", "smsRate");
        ratesCombProjectionMap.put("inRate", "inRate");
        ratesCombProjectionMap.put("outRate", "outRate");
        ratesCombProjectionMap.put("apiCode", "apiCode");
    }
}
