/*
 * Drives the credit purchase screens end to end under Robolectric, against the provider that the
 * ApiServer rule serves, after a fresh sign-up before each test. order() opens the dialer's help
 * menu, picks its order item, checks that the chooser lists the three payment ways in a fixed
 * order, and returns the form that the chosen way starts. The form is then filled with fillCard()
 * and choose(), and server.press() returns the next screen, or null while the form refuses. Shared
 * preferences carry state from one visit to the next: the provider's amounts fetched on one visit,
 * and the count of failed card payments.
 */
package com.meltaria.voip.ui.buy;

import static com.meltaria.voip.ApiServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meltaria.voip.ApiServer;
import com.meltaria.voip.R;
import com.meltaria.voip.ui.SipHome;
import com.meltaria.voip.ui.dialpad.DialpadState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    @Rule public ApiServer server = new ApiServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the default preferences the app itself reads, so assertions can check what the
     * screens stored, such as apiamounts_size.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private SipHome home;

    /** A new device signs up as alice1 and reaches the dialer, as StartTest does. */
    @Before
    public void signUp() throws Exception {
        home = (SipHome) server.signUp("alice1", "secret1", "alice@mail.example");
    }

    /**
     * Matches the spinner's items by their toString() text, so the label must be written exactly
     * as the adapter renders it (for example "25.0", not "25").
     */
    private void choose(Activity screen, int spinner, String item) {
        final Spinner s = screen.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(item)) {
                s.setSelection(i);
                // Spinner selection listeners are called through a posted message, so settling
                // here lets the bonus and tax lines update before the caller reads them.
                server.settle();
                return;
            }
        }
        // Failing loudly names the missing item, rather than leaving the spinner on its previous
        // choice.
        throw new AssertionError(item + " not offered");
    }

    /** The help menu's order item, then the chooser's row with the label given. */
    private Activity order(int way) throws Exception {
        ((DialpadState) home.getCurrentFragment()).openHelpMenu();
        server.settle();
        // The help menu is the most recent dialog shown, and its rows sit in the standard
        // android.R.id.list view.
        final ListView menu = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < menu.getCount(); i++) {
            // Each row is built from the adapter to read its label, instead of relying on the
            // list's laid-out children.
            final TextView row = menu.getAdapter().getView(i, null, menu).findViewById(android.R.id.text1);
            if (row.getText().toString().equals(context.getString(R.string.order))) {
                menu.performItemClick(null, i, i);
            }
        }
        server.settle();
        // The order item starts the chooser activity, which the host hands back as the next
        // started screen.
        final BuyChooser chooser = (BuyChooser) server.host.next();
        final TableLayout rows = chooser.findViewById(R.id.tab_chooser);
        final StringBuilder shown = new StringBuilder();
        View chosen = null;
        // Only even-numbered children of the table are read: each payment way's title is the first
        // cell of every other row, and the rows in between are skipped.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            final TextView title = (TextView) ((TableRow) rows.getChildAt(i)).getChildAt(0);
            shown.append(title.getText()).append('|');
            // Keeps the title whose text equals the requested way and leaves the earlier match in
            // place otherwise, so the click below goes to that row.
            chosen = title.getText().toString().equals(context.getString(way)) ? title : chosen;
        }
        // The exact concatenation, trailing separator included, pins both the set of ways and
        // their order.
        assertEquals(context.getString(R.string.with_visa_mc) + "|" + context.getString(R.string.with_paypal_account) + "|"
                + context.getString(R.string.with_amex) + "|", shown.toString());
        chosen.performClick();
        // Picking a way closes the chooser, and the form it opens is the next started activity.
        assertTrue(chooser.isFinishing());
        return server.host.next();
    }

    /**
     * Fills every field except the amount and promo code, so within one test only the card number
     * changes what the payment check sees.
     */
    private void fillCard(Activity form, String number) {
        type(form, R.id.cardname, "Alice Martin");
        type(form, R.id.cardnum, number);
        type(form, R.id.seccode, "123");
        final Spinner years = form.findViewById(R.id.syear);
        // Always the spinner's last year, so the expiry choice is the same on every fill.
        years.setSelection(years.getCount() - 1);
    }

    @Test
    public void badCardNumberIsRefusedAndUnpaidAnswersOpenTheFailureScreen() throws Exception {
        final Activity form = order(R.string.with_visa_mc);
        assertTrue(form instanceof BuyVisaMastercard);
        // The e-mail field comes prefilled with the address given at sign-up.
        assertEquals("alice@mail.example", ((EditText) form.findViewById(R.id.email)).getText().toString());

        // the security-code help
        form.findViewById(R.id.whatissec).performClick();
        assertEquals(context.getString(R.string.seccode_info),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // a card number that fails the checksum is refused on the screen
        fillCard(form, "4111111111111112");
        assertNull(server.press(form, R.id.pay));
        // Only the card number's label turns red; the name label staying white shows the error is
        // tied to the one bad field.
        assertEquals(Color.RED, ((TextView) form.findViewById(R.id.cnum)).getCurrentTextColor());
        assertEquals(View.VISIBLE, form.findViewById(R.id.payerror).getVisibility());
        assertEquals(Color.WHITE, ((TextView) form.findViewById(R.id.flname)).getCurrentTextColor());

        // a well-formed card the processor does not charge: the first failure offers a retry
        fillCard(form, "4111111111111111");
        // acceptCards() is never called in this test, so a well-formed card still comes back
        // unpaid, and the form hands over to the failure screen.
        final Activity first = server.press(form, R.id.pay);
        assertTrue(first instanceof BuyFailure);
        assertTrue(form.isFinishing());
        assertEquals(View.VISIBLE, first.findViewById(R.id.but_retry).getVisibility());
        assertTrue(((TextView) first.findViewById(R.id.tex_failure)).getText().toString()
                .startsWith(context.getString(R.string.plz_retry_make_sure_credit_card_info_correct)));
        // A refused charge adds nothing to the provider's balance.
        assertEquals(0, server.api.balance("alice1"));

        // retry goes home; a second failure within 24 hours offers PayPal only
        assertTrue(server.press(first, R.id.but_retry) instanceof SipHome);
        // A second unpaid attempt in the same test is the second failure inside the window, so the
        // next screen changes its offer.
        final Activity again = order(R.string.with_visa_mc);
        fillCard(again, "4111111111111111");
        final Activity many = server.press(again, R.id.pay);
        assertEquals(View.INVISIBLE, many.findViewById(R.id.but_retry).getVisibility());
        assertEquals(context.getString(R.string.use_paypal_option_no_pp_account),
                ((TextView) many.findViewById(R.id.tex_failure)).getText().toString());
        // With retry hidden, the debit button leads to the PayPal account form, and the failure
        // screen closes.
        assertTrue(server.press(many, R.id.but_buy_debit) instanceof BuyPaypalAccount);
        assertTrue(many.isFinishing());
        // with retry hidden, its own button goes home
        assertTrue(server.press(many, R.id.but_nextmain) instanceof SipHome);
    }

    @Test
    public void paidCardPaymentWithAPromoCodeAndProvincialTaxShowsSuccess() throws Exception {
        // Makes the processor charge cards, so pressing pay on a valid form reaches the success
        // screen.
        server.api.acceptCards();
        // the first visit offers the fallback amounts and fetches the provider's for the next one
        Activity form = order(R.string.with_visa_mc);
        // No amounts have been fetched yet, so the first list holds the fallback entries,
        // formatted as "10 USD".
        assertEquals("10 USD", ((Spinner) form.findViewById(R.id.samount)).getItemAtPosition(0).toString());
        // Finishing this form lets the next order() start a fresh form that reads the amounts just
        // stored.
        form.finish();
        // The provider's three amounts were saved, with their count under apiamounts_size.
        assertEquals(3, prefs.getInt("apiamounts_size", 0));
        form = order(R.string.with_visa_mc);
        final Spinner amounts = form.findViewById(R.id.samount);
        // Provider amounts appear in their raw form, "25.0", unlike the fallback entries.
        assertEquals("25.0", amounts.getItemAtPosition(1).toString());

        // an unknown promo code turns its label red and blocks the payment
        fillCard(form, "5500000000000004");
        type(form, R.id.ed_promocode, "WINTER99");
        choose(form, R.id.samount, "25.0");
        // An unknown promo code keeps the form open, so press returns null.
        assertNull(server.press(form, R.id.pay));
        assertEquals(Color.RED, ((TextView) form.findViewById(R.id.txt_promocode)).getCurrentTextColor());

        // a known one shows its bonus; Nova Scotia's sales tax is added to the total
        type(form, R.id.ed_promocode, "SPRING10");
        // The amount is first moved to 50.0 and then back to 25.0, because a spinner reports no
        // new selection for the position it already holds, and the bonus is recomputed only on a
        // selection event.
        choose(form, R.id.samount, "50.0");
        choose(form, R.id.samount, "25.0");
        // The bonus for the known code on 25 is 2.5, which is 10% of the amount.
        assertEquals(context.getString(R.string.bonus) + " $2.5 USD",
                ((TextView) form.findViewById(R.id.bonusdetails)).getText().toString());
        choose(form, R.id.sprovince, "Nova Scotia");
        // The tax of 3.75 is 15% of 25, and the purchase total is 25 + 3.75 = 28.75; the bonus is
        // not part of what is charged.
        assertEquals(context.getString(R.string.taxes) + " $3.75 USD, " + context.getString(R.string.purchase) + " $28.75 USD",
                ((TextView) form.findViewById(R.id.taxdetails)).getText().toString());

        final Activity success = server.press(form, R.id.pay);
        assertTrue(success instanceof BuySuccess);
        // 27500 is 25 + 2.5 at 1000 balance units per dollar: the bonus is credited and the tax is
        // not.
        assertEquals(27500, server.api.balance("alice1"));
        assertTrue(server.press(success, R.id.but_nextmain) instanceof SipHome);
    }

    @Test
    public void payPalAndAmexHandTheUserToPayPalWithTheTax() throws Exception {
        // The PayPal way needs no card, so acceptCards() is not needed here.
        final Activity paypal = order(R.string.with_paypal_account);
        assertTrue(paypal instanceof BuyPaypalAccount);
        choose(paypal, R.id.sprovince, "Quebec");
        // Send hands the payment to an outside page with an ACTION_VIEW intent, and the form
        // closes.
        paypal.findViewById(R.id.send).performClick();
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // Nothing has been fetched yet in this test, so the amount is the fallback 20; Quebec's
        // tax of 3.0 is 15% of 20. The custom field carries the account, NOPROMO and the province
        // code qc.
        assertEquals("https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=YOUR_PAYPAL_MERCHANT_ID"
                + "&item_name=VOIP4tablets+Purchase&amount=20&tax=3.0&currency_code=USD&custom=alice1;NOPROMO;qc;0;1.0;2.0",
                browse.getDataString());
        assertTrue(paypal.isFinishing());

        // the PayPal screen fetched the provider's amounts: the Amex screen offers them
        final Activity amex = order(R.string.with_amex);
        assertTrue(amex instanceof BuyAmex);
        // Outside Canada the province spinner is hidden.
        choose(amex, R.id.scountry, "France");
        assertEquals(View.GONE, amex.findViewById(R.id.sprovince).getVisibility());
        amex.findViewById(R.id.send).performClick();
        browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // For France the amount sent is the provider's 25.0, the tax is 0.0 and the region code is
        // nc.
        assertTrue(browse.getDataString().contains("&amount=25.0&tax=0.0&currency_code=USD&custom=alice1;NOPROMO;nc;0;0;0"));
        assertTrue(amex.isFinishing());
    }
}
