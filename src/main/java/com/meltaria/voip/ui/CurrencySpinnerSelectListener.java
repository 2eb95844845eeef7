/*
 * Updates the displayed rate when the user picks a currency, then saves the choice to the
 * activity's prefs. The spinner position indexes Myaccount.currencies, whose rows hold a currency
 * code and a rate, so the spinner items must be in the same order as that array.
 */
package com.meltaria.voip.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class CurrencySpinnerSelectListener implements AdapterView.OnItemSelectedListener
{
    CurrencySpinnerSelectListener(final Myaccount myAccount, final TextView rateLabel, final float usdRate)
    {
        this.myAccount = myAccount;
        this.rateLabel = rateLabel;
        this.usdRate = usdRate;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
        	// Don't run the code if the currency hasn't actually changed
            String selectedCountry = parent.getItemAtPosition(position).toString();
            // Before any currency is saved, the stored name defaults to "US Dollar", so selecting
            // that item first changes nothing.
            String savedCountry = myAccount.prefs.getString("zecurrency", "US Dollar");
            if (savedCountry.equalsIgnoreCase(selectedCountry))
                return;

    		// Set the rate label in current currency
            String currencyCode = Myaccount.currencies[position][0];
            // A rate string that is not a valid float throws here, and the catch leaves both the
            // label and the prefs untouched.
            float currencyRate = Float.valueOf(Myaccount.currencies[position][1]);
            // The stored USD amount is scaled by the ratio of the selected rate to the account's
            // USD rate; with usdRate 5.0, currencyRate 0.8 and myAccount.usdRate 1.0, the label
            // becomes "4.00 " followed by the code.
            rateLabel.setText(String.format("%.2f ", usdRate * currencyRate / myAccount.usdRate) + currencyCode);

            // Save the currency preference
            String flagName = "flag_"
                    + currencyCode.toLowerCase().substring(0, 2) + "48";
            myAccount.getResources().getIdentifier(flagName, "drawable",
                    myAccount.getPackageName());
            // The currency name, code and rate are saved together, along with the USD rate used,
            // so a later reader can recompute the same conversion.
            SharedPreferences.Editor edit = myAccount.prefs.edit();
            edit.putString("zecurrency", selectedCountry);
            edit.putString("zecurrcode", currencyCode);
            edit.putFloat("zecurrval", currencyRate);
            edit.putFloat("uscurrency", myAccount.usdRate);
            edit.commit();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }
    
    final Myaccount myAccount;
    private final TextView rateLabel;
    private final float usdRate;
}
