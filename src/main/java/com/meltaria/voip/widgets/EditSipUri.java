/*
 * Vertical compound view, created in code: an account chooser above a URI-style text field.
 * getValue pairs the trimmed text with the chosen account's id.
 */
package com.meltaria.voip.widgets;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltaria.voip.api.SipProfile;

/**
 * A field for the SIP address or number to call, under the chooser of the account to call it
 * through. Both are built here.
 */
public class EditSipUri extends LinearLayout {

    /** What to call, and through which account. */
    public static final class ToCall {
        /**
         * An immutable pair; its constructor limits building it to this package.
         */
        private final long accountId;
        private final String callee;

        ToCall(long accountId, String callee) {
            this.accountId = accountId;
            this.callee = callee;
        }

        public long getAccountId() {
            return accountId;
        }

        public String getCallee() {
            return callee;
        }
    }

    private final AccountChooserButton accountChooser;
    private final EditText textField;

    public EditSipUri(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With null attrs, the chooser gets no XML attributes of its own.
        accountChooser = new AccountChooserButton(context, null);
        textField = new EditText(context);
        // The URI variation picks a keyboard suited to addresses such as user@host.
        textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        addView(accountChooser, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(textField, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public TextView getTextField() {
        return textField;
    }

    public void setShowExternals(boolean showExternals) {
        // Passed on to the chooser, where it leaves the menu unchanged.
        accountChooser.setShowExternals(showExternals);
    }

    /** The typed callee and the chosen account; null when either is missing. */
    public ToCall getValue() {
        // Trimmed so that blank input counts as empty; e.g. "  " gives null below.
        String callee = textField.getText().toString().trim();
        // This queries the accounts provider, so it falls back to the first active account when
        // none was picked or the picked one is inactive.
        SipProfile account = accountChooser.getSelectedAccount();
        if (callee.length() == 0 || account == null) {
            return null;
        }
        return new ToCall(account.id, callee);
    }
}
