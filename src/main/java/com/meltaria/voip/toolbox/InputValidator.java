/*
 * Static regex checks on typed input; both checks return false for null.
 */
package com.meltaria.voip.toolbox;

import java.util.regex.Pattern;

/**
 * Checks what a person types before it goes to the API: names, passwords and codes are letters
 * and digits only; an e-mail address has the usual form.
 */
public final class InputValidator {

    /**
     * The whole string must match, so empty, spaced or accented text fails.
     */
    private static final Pattern TEXT = Pattern.compile("[A-Za-z0-9]+");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    public static boolean isValidInput(final String text) {
        return text != null && TEXT.matcher(text).matches();
    }

    public static boolean isValidEmail(final String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
