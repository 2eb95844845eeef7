/*
 * Sends a country pick back to whichever screen opened the country list, using the static
 * CountryCode.source as the switch. The three account screens get the ISO code as an intent extra.
 * The dialpad path instead passes its value through the static field on DialpadState.
 */
package com.meltaria.voip.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.meltaria.voip.ui.dialpad.DialpadState;

/**
 * Listens for clicks on a country item. If the country list was opened from Myaccount,
 * Register or LoginPrepo, that activity is started again with the chosen ISO country as
 * the "isocountry" extra; otherwise the item's tag is handed to the dialpad and the home
 * screen is started.
 */
final class CountryItemClickListener implements View.OnClickListener {

    final CountryCode country;
    /**
     * Only index 1 is read here, as the ISO country sent back to the account screens.
     */
    private final String[] countryInfo;
    private final ImageView flagView;

    CountryItemClickListener(final CountryCode newCountry, final String[] newCountryInfo,
            final ImageView newFlagView) {
        this.country = newCountry;
        this.countryInfo = newCountryInfo;
        this.flagView = newFlagView;
    }

    @Override
    public final void onClick(final View v) {
        // SipHome is the fallback target, and each recognized source replaces this intent, so only
        // the dialpad branch keeps it. Source matching is exact and case-sensitive, so for example
        // "myaccount" falls through to the dialpad path.
        Intent intent = new Intent(country, SipHome.class);
        if (CountryCode.source.equals("Myaccount")) {
            intent = new Intent(country, Myaccount.class);
            intent.putExtra("isocountry", countryInfo[1]);
        } else if (CountryCode.source.equals("Register")) {
            intent = new Intent(country, Register.class);
            intent.putExtra("isocountry", countryInfo[1]);
        } else if (CountryCode.source.equals("LoginPrepo")) {
            intent = new Intent(country, LoginPrepo.class);
            intent.putExtra("isocountry", countryInfo[1]);
        } else {
            // hand the item's tag to the dialpad
            DialpadState.preDialPrefix = flagView.getTag().toString();
        }
        // Finishing the list activity after starting the target removes it from the back stack, so
        // Back from the target does not return to the country list.
        country.startActivity(intent);
        country.finish();
    }
}
