/*
 * Runs the Visa/Mastercard purchase screen. onCreate fills the country, province, amount, month,
 * year and card-type spinners and attaches listener objects that call back into this activity's
 * static helpers and fields. Those listeners recompute tax with calculateTax and roundTwoDecimals
 * and keep the payable total on the amount spinner's tag. The pay button goes through
 * PayClickListener to hasNetworkConnection and then to validateAndSubmit, which either marks bad
 * fields or hides the button, shows a progress dialog and starts PaymentSubmitTask. The noPromo
 * flag is shared state, written by AmountSelectedListener and read by showBonus and
 * validateAndSubmit.
 */
package com.meltaria.voip.ui.buy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.InputValidator;
import com.meltaria.voip.utils.AmountDefaults;
import com.meltaria.voip.utils.AppLog;

import java.text.DecimalFormat;
import java.util.Calendar;

public class BuyVisaMastercard extends Activity
{
    /**
     * Starts true and is set true again by AmountSelectedListener when the promo field is empty;
     * while it is false, a non-empty promo code marks the form invalid.
     */
    boolean noPromo;
    /**
     * Hidden by validateAndSubmit once a submission starts.
     */
    Button payButton;
    /**
     * Null until validateAndSubmit shows it for a submission.
     */
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    /**
     * Promo bonus label, shown or hidden by showBonus and AmountSelectedListener.
     */
    TextView bonusText;

    static String TAG = "BuyVisaMastercard";
    /**
     * Base preference key: the count is stored under "apiamounts_size" and each amount under
     * "apiamounts_0", "apiamounts_1" and so on.
     */
    static String AMOUNTS_PREF_KEY = "apiamounts";
    static String flagValue = "1";

    public BuyVisaMastercard()
    {
        noPromo = true;
        progressDialog = null;
    }

    /**
     * Returns true only when the selected year is before the current year, or is the same year
     * with an earlier month, so a card expiring this month is not expired. Calendar.MONTH is
     * zero-based, hence the plus one. An unparsable spinner value gives false.
     */
    final boolean isCardExpired()
    {
        try
        {
            Calendar nowCal = Calendar.getInstance();
            int lmonth = nowCal.get(Calendar.MONTH) + 1;
            int lyear = nowCal.get(Calendar.YEAR);
            Spinner s1 = (Spinner)findViewById(R.id.smonth);
            Spinner s2 = (Spinner)findViewById(R.id.syear);
            int smonth = Integer.parseInt(s1.getSelectedItem().toString());
            int syear = Integer.parseInt(s2.getSelectedItem().toString());
            if(syear < lyear)
                return true;
            if(syear == lyear && smonth < lmonth)
                return true;
        }
        catch(Exception ee) { }
        return false;
    }

    /**
     * Returns null when no count is stored or any entry fails to parse, so onCreate falls back to
     * defaults. Stored values are thousandths: "25000" becomes "25.0", and a missing entry
     * defaults to "10000", which becomes "10.0".
     */
    private String[] loadAmounts()
    {
        String amtlist[] = null;
        try
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int size = prefs.getInt(AMOUNTS_PREF_KEY + "_size", 0);
            if(size > 0)
            {
                // Counts above four are set to five, so at most five amounts are read.
                if(size > 4)
                    size = 5;
                amtlist = new String[size];
                for(int q = 0; amtlist != null && q < size; q++)
                    amtlist[q] = Float.toString((Float.valueOf(prefs.getString(new StringBuilder().append(AMOUNTS_PREF_KEY).append("_").append(q).toString(), "10000").trim()).floatValue()) / 1000F);

            }
        }
        catch(Exception e) { amtlist = null; }
        return amtlist;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        AppLog.logInfo(TAG, "onCreate()");
        super.onCreate(bundle);
        setContentView(R.layout.buy_visa_mastercard);
        getWindow().setSoftInputMode(3);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String amtlist[] = loadAmounts();
        ((ImageView)findViewById(R.id.whatissec)).setOnClickListener(new SecurityInfoClickListener(this));
        ((ImageView)findViewById(R.id.expinsixmonths)).setOnClickListener(new ExpiryHelpClickListener(this));
        Spinner s = (Spinner)findViewById(R.id.scountry);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.countries, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        Spinner s3 = (Spinner)findViewById(R.id.sprovince);
        ArrayAdapter adapter3 = ArrayAdapter.createFromResource(this, R.array.provinces, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s3.setAdapter(adapter3);
        String prevEm = prefs.getString("email", "");
        findViewById(R.id.cemail);
        EditText editTextEm = (EditText)findViewById(R.id.email);
        // Prefills the email field with the address stored under "email", if there is one.
        if(prevEm != null && !prevEm.equals(""))
            editTextEm.setText(prevEm);
        bonusText = (TextView)findViewById(R.id.bonusdetails);
        EditText promoEdit = (EditText)findViewById(R.id.ed_promocode);
        promoEdit.setOnFocusChangeListener(new PromoFocusListener(this, promoEdit));
        s.setOnItemSelectedListener(new CountrySelectedListener(this));
        s3.setOnLongClickListener(new ProvinceLongClickListener(this));
        s3.setOnItemSelectedListener(new ProvinceSelectedListener(this));
        Spinner s2 = (Spinner)findViewById(R.id.samount);
        ArrayAdapter adapter2;
        // Stored amounts feed the spinner directly; otherwise it shows
        // AmountDefaults.defaultAmounts() and a SavedPaymentsTask is started.
        if(amtlist != null)
            adapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, amtlist);
        else
        {
            adapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, AmountDefaults.defaultAmounts());
            (new SavedPaymentsTask(this)).execute(new String[0]);
        }
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s2.setAdapter(adapter2);
        // The amount listener gets the promo field, so every amount change also re-runs the promo
        // check.
        s2.setOnItemSelectedListener(new AmountSelectedListener(this, promoEdit));
        Spinner s4 = (Spinner)findViewById(R.id.smonth);
        ArrayAdapter adapter4 = ArrayAdapter.createFromResource(this, R.array.months, android.R.layout.simple_spinner_item);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s4.setAdapter(adapter4);
        Spinner s5 = (Spinner)findViewById(R.id.syear);
        ArrayAdapter adapter5 = ArrayAdapter.createFromResource(this, R.array.years, android.R.layout.simple_spinner_item);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s5.setAdapter(adapter5);
        Spinner s6 = (Spinner)findViewById(R.id.scardtype);
        ArrayAdapter adapter6 = ArrayAdapter.createFromResource(this, R.array.cardtypes, android.R.layout.simple_spinner_item);
        adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s6.setAdapter(adapter6);
        payButton = (Button)findViewById(R.id.pay);
        payButton.setOnClickListener(new PayClickListener(this));
    }

    /**
     * The first name found as a substring of s decides the rate, and a name matching none gives 0.
     * The result is rounded to two decimals; for example, "Ontario" with 25.0 gives 25.0 × 0.13 =
     * 3.25.
     */
    static double calculateTax(String s, double d)
    {
        double amt = 0.0D;
        if(s.contains("Ontario"))
            amt = d * 0.13000000000000001D;
        else
        if(s.contains("Quebec"))
            amt = d * 0.14974999999999999D;
        else
        if(s.contains("Nova Scotia"))
            amt = 0.14999999999999999D * d;
        else
        if(s.contains("New Brunswick"))
            amt = d * 0.13000000000000001D;
        else
        if(s.contains("Manitoba"))
            amt = d * 0.050000000000000003D;
        else
        if(s.contains("British"))
            amt = d * 0.12D;
        else
        if(s.contains("Prince Edward Island"))
            amt = d * 0.050000000000000003D;
        else
        if(s.contains("Saskatchewan"))
            amt = d * 0.050000000000000003D;
        else
        if(s.contains("Alberta"))
            amt = d * 0.050000000000000003D;
        else
        if(s.contains("Newfoundland"))
            amt = d * 0.13000000000000001D;
        else
        if(s.contains("Yukon Territory"))
            amt = d * 0.050000000000000003D;
        else
        if(s.contains("Northwest Territories"))
            amt = d * 0.050000000000000003D;
        else
        if(s.contains("Nunavut"))
            amt = d * 0.050000000000000003D;
        return roundTwoDecimals(amt);
    }

    /**
     * Shows a positive bonus and clears the promo error. A zero or negative bonus hides the bonus
     * text, and only while noPromo is false marks the promo label with -65536 and shows the error
     * label.
     */
    static void showBonus(BuyVisaMastercard theActivity, float bonus)
    {
        AppLog.logDebug(TAG, "bonus: " + bonus);
        TextView errorLabel = (TextView)theActivity.findViewById(R.id.payerror);
        TextView promocodeLabel = (TextView)theActivity.findViewById(R.id.txt_promocode);
        if(bonus > 0.0F)
        {
            promocodeLabel.setTextColor(-1);
            errorLabel.setVisibility(View.GONE);
            theActivity.bonusText.setText(new StringBuilder(theActivity.getResources().getString(R.string.bonus)).append(" $").append(bonus).append(" USD").toString());
            theActivity.bonusText.setVisibility(View.VISIBLE);
        } else
        {
            theActivity.bonusText.setVisibility(View.GONE);
            if(!theActivity.noPromo)
            {
                promocodeLabel.setTextColor(-65536);
                errorLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The pattern "#.##" keeps at most two decimals and drops trailing zeros, so 3.256 becomes
     * "3.26" and 3.5 stays "3.5". DecimalFormat follows the default locale, so a comma separator
     * is turned into a dot before Double.valueOf parses the text.
     */
    static double roundTwoDecimals(double d)
    {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return Double.valueOf(twoDForm.format(d).replaceAll(",", "."));
    }

    /**
     * Returns true when any active network reports connected, whatever its type, and logs a
     * warning otherwise.
     */
    static boolean hasNetworkConnection(BuyVisaMastercard theActivity)
    {
        boolean hasConnectedWifi = false;
        ConnectivityManager cm = (ConnectivityManager)theActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni != null && ni.isConnected())
        {
            hasConnectedWifi = true;
            return hasConnectedWifi;
        } else
        {
            AppLog.logWarning(TAG, "No internet connection");
            return false;
        }
    }

    /**
     * Every check runs before deciding, so all invalid fields are marked in one pass.
     */
    static void validateAndSubmit(BuyVisaMastercard theActivity)
    {
        Boolean errorsFound = false;
        TextView errorLabel = (TextView)theActivity.findViewById(R.id.payerror);
        TextView nameLabel = (TextView)theActivity.findViewById(R.id.flname);
        TextView cardNumberLabel = (TextView)theActivity.findViewById(R.id.cnum);
        TextView securityCodeLabel = (TextView)theActivity.findViewById(R.id.scode);
        TextView promocodeLabel = (TextView)theActivity.findViewById(R.id.txt_promocode);
        TextView invaliddateLabel = (TextView)theActivity.findViewById(R.id.txt_expdate);
        TextView emailLabel = (TextView)theActivity.findViewById(R.id.cemail);
        EditText fullnameEt = (EditText)theActivity.findViewById(R.id.cardname);
        EditText cardNumberEt = (EditText)theActivity.findViewById(R.id.cardnum);
        EditText securityCodeEt = (EditText)theActivity.findViewById(R.id.seccode);
        EditText cemailEt = (EditText)theActivity.findViewById(R.id.email);
        EditText promocodeEt = (EditText)theActivity.findViewById(R.id.ed_promocode);
        String email = cemailEt.getText().toString();
        InputValidator v = new InputValidator();
        // Labels are reset to -1 and the error line hidden first, so marks from an earlier attempt
        // do not linger.
        nameLabel.setTextColor(-1);
        securityCodeLabel.setTextColor(-1);
        cardNumberLabel.setTextColor(-1);
        emailLabel.setTextColor(-1);
        promocodeLabel.setTextColor(-1);
        invaliddateLabel.setTextColor(-1);
        errorLabel.setVisibility(View.GONE);
        if(fullnameEt.getText().toString().length() < 6)
        {
            errorsFound = true;
            nameLabel.setTextColor(-65536);
        }
        // Numbers under 13 characters fail without running the checksum.
        if(cardNumberEt.getText().toString().length() < 13)
        {
            errorsFound = true;
            cardNumberLabel.setTextColor(-65536);
        } else
        {
            // Luhn checksum over the card number digits
            String digits = cardNumberEt.getText().toString();
            int checksum = 0;
            int j = 0;
            // Walks the digits from the right, doubling every second one; a doubled value above 9
            // becomes its digit sum, e.g. 7 doubles to 14, which becomes 4 + 1 = 5. For digits
            // ending in 18, the 8 is added as is and the 1 as 2. The number passes when the total
            // is a multiple of ten.
            for(int idx = digits.length() - 1; idx >= 0; idx--)
            {
                int num = Integer.parseInt(digits.substring(idx, idx + 1));
                if(j != 0)
                {
                    num *= 2;
                    if(num > 9)
                        num = (num % 10) + 1;
                }
                // j alternates 0, 1, 0 and so on, so the rightmost digit is never doubled.
                j = j != 0 ? 0 : 1;
                checksum += num;
            }

            boolean luhnok = checksum % 10 == 0;
            if(!luhnok)
            {
                errorsFound = true;
                cardNumberLabel.setTextColor(-65536);
            }
        }
        if(theActivity.isCardExpired())
        {
            errorsFound = true;
            invaliddateLabel.setTextColor(-65536);
        }
        // An email shorter than six characters or rejected by InputValidator.isValidEmail marks
        // the email label.
        if(email != null && (email.length() < 6 || !InputValidator.isValidEmail(email)))
        {
            errorsFound = true;
            emailLabel.setTextColor(-65536);
        }
        // The security code must be three or four characters long.
        if(securityCodeEt.getText().toString().length() > 4 || securityCodeEt.getText().toString().length() < 3)
        {
            errorsFound = true;
            securityCodeLabel.setTextColor(-65536);
        }
        // A non-empty promo code counts as an error while noPromo is false.
        if(!promocodeEt.getText().toString().equals("") && !theActivity.noPromo)
        {
            promocodeLabel.setTextColor(-65536);
            errorsFound = true;
        }
        if(errorsFound.booleanValue())
        {
            errorLabel.setVisibility(View.VISIBLE);
        } else
        {
            // On success the pay button is hidden, and an indeterminate, non-cancelable progress
            // dialog is shown before PaymentSubmitTask starts with no arguments.
            theActivity.payButton.setVisibility(View.INVISIBLE);
            theActivity.progressDialog = ProgressDialog.show(theActivity, theActivity.getResources().getString(R.string.with_visa_mc), theActivity.getResources().getString(R.string.payprocessing), true, false);
            (new PaymentSubmitTask(theActivity)).execute(new String[0]);
        }
    }
}
