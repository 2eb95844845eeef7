/*
 * Splits a typed SIP address into a display name and a URI, and formats it back either in full or
 * as a short label.
 */
package com.meltaria.voip.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SIP address with an optional display name: "Name" <sip:user@host>.
 */
public class SipAddress {
    /**
     * The name is optional and may be quoted: "Ann" <sip:ann@host> gives name Ann and uri
     * sip:ann@host, while <sip:x@h> gives an empty name.
     */
    private static final Pattern NAMED = Pattern.compile("^\\s*\"?([^\"<]*?)\"?\\s*<([^>]*)>\\s*$");

    public String displayName = "";
    public String uri = "";

    static SipAddress parse(final String text) {
        final SipAddress address = new SipAddress();
        final Matcher m = NAMED.matcher(text);
        if (m.matches()) {
            address.displayName = m.group(1).trim();
            address.uri = m.group(2).trim();
        } else {
            // Text without angle brackets, such as a bare number, becomes the whole uri and leaves
            // the name empty.
            address.uri = text.trim();
        }
        return address;
    }

    /** The full form, with the display name when there is one. */
    @Override
    public String toString() {
        if (displayName.length() == 0) {
            return "<" + uri + ">";
        }
        return "\"" + displayName + "\" <" + uri + ">";
    }

    /** What a person reads: the display name, else the user part of the address. */
    public String toDisplayString() {
        if (displayName.length() > 0) {
            return displayName;
        }
        // Drops a sip: or sips: prefix and everything from the @, so "sips:bob@host" shows as
        // "bob".
        final String user = uri.replaceFirst("^sips?:", "");
        final int at = user.indexOf('@');
        return at < 0 ? user : user.substring(0, at);
    }
}
