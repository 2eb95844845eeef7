/*
 * Rewrites a dialled number with the account's rules from the outgoing filters provider, in
 * ascending priority. Each matching rule either replaces text and lets later rules see the new
 * number, refuses the number, or stops the rules.
 */
package com.meltaria.voip.accounts;

import android.content.Context;
import android.database.Cursor;

import java.util.regex.Pattern;

import com.meltaria.voip.toolbox.OutgoingFiltersContract;

/**
 * The rewrite rules of an account: the rows of the provider's outgoingfilters table.
 */
public final class SipAccountNames {

    /** The number may not be called. */
    private static final int ACTION_REFUSE = 1;
    /** The number is rewritten and the next rules apply to the result. */
    private static final int ACTION_REPLACE = 2;

    /**
     * No instances; the class only holds the static rule runner.
     */
    private SipAccountNames() {
    }

    /**
     * Runs the account's rules on the number by priority. A rule acts when its regular expression
     * "matches" is found in the number: a replace rule puts "replace" in place of the first match
     * and the next rules go on with the result, a refusing rule blocks the number, any other
     * action ends the rules with the number as it stands. Returns the number to call, "" if
     * refused.
     */
    public static String applyRewriteRules(Context context, long accountId, String number) {
        Cursor c = context.getContentResolver().query(OutgoingFiltersContract.CONTENT_URI,
                new String[] { "matches", "replace", "action" }, "account=?",
                new String[] { Long.toString(accountId) }, "priority ASC");
        // With no cursor the number is dialled unchanged, as if the account had no rules.
        if (c == null) {
            return number;
        }
        try {
            while (c.moveToNext()) {
                String matches = c.getString(0);
                // The pattern is compiled again for each row; a row with a null pattern or no
                // match is skipped and never stops the loop.
                if (matches == null || !Pattern.compile(matches).matcher(number).find()) {
                    continue;
                }
                int action = c.getInt(2);
                if (action == ACTION_REFUSE) {
                    return "";
                }
                if (action != ACTION_REPLACE) {
                    break;
                }
                // replaceFirst uses the same pattern, so it rewrites the match found above:
                // matches "^00" with replace "+" turns "0044123" into "+44123". A null replace
                // deletes the match.
                number = number.replaceFirst(matches, c.getString(1) == null ? "" : c.getString(1));
            }
        } finally {
            c.close();
        }
        return number;
    }
}
