/*
 * Maps payment-method menu entries to the screens that handle them. createContectMenu adds one
 * item per enabled method and uses that method's constant as the item's order.
 * goNextOnItemSelected later reads the order back to pick the target activity, so both methods
 * must use the same constants.
 */
package com.meltaria.voip.ui.buy;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.ui.InfoAbout;

public class BuyOptions {
	public final String LOGTAG = "BuyOptions";
	/**
	 * Consecutive values from 5101 to 5105; each serves as both a menu order value and a switch
	 * key.
	 */
	static final int BUY_VISA_MASTERCARD = 5101;
	static final int BUY_AMEX = BUY_VISA_MASTERCARD + 1;
	static final int BUY_PAYPAL_ACC = BUY_AMEX + 1;
	static final int BUY_WESTERNUNION = BUY_PAYPAL_ACC + 1;
	static final int BUY_MONEYGRAM = BUY_WESTERNUNION + 1;

	/** Constructor */
	public BuyOptions() {
	}

	public Intent goNextOnItemSelected(MenuItem item, Context ctx) {
		TLog.v(LOGTAG, "goNextOnItemSelected()");
		Intent i;
		// The switch keys on the order, not the item id, because every item gets the clicked
		// view's id.
		switch (item.getOrder()) {
		case BUY_VISA_MASTERCARD:
			i = new Intent(ctx, BuyVisaMastercard.class);
			// The "selected" extra tells the target screen which method was chosen.
			i.putExtra("selected", "visamc");
			break;
		case BUY_AMEX:
			i = new Intent(ctx, BuyAmex.class);
			i.putExtra("selected", "amex");
			break;
		case BUY_PAYPAL_ACC:
			i = new Intent(ctx, BuyPaypalAccount.class);
			i.putExtra("selected", "ppal");
			break;
		case BUY_WESTERNUNION:
			i = new Intent(ctx, BuyWesternUnion.class);
			i.putExtra("selected", "west");
			break;
		case BUY_MONEYGRAM:
			i = new Intent(ctx, BuyMoneyGram.class);
			i.putExtra("selected", "gram");
			break;
		// An unknown order still yields an Intent, to the about screen, so callers never receive
		// null.
		default:
			TLog.e(LOGTAG, "unkown payment option");
			i = new Intent(ctx, InfoAbout.class);
			break;
		}

		return i;
	}

	/* Create the context menu */
	public Intent createContectMenu(ContextMenu menu, View v) {
		if (TribConfig.SUPPORT_VISA_MC) {
			// Arguments are group 0, item id set to the view's id, and order set to the method
			// constant.
			menu.add(0, v.getId(), BUY_VISA_MASTERCARD, R.string.with_visa_mc);
		}
		if (TribConfig.SUPPORT_AMEX) {
			menu.add(0, v.getId(), BUY_AMEX, R.string.with_amex);
		}
		if (TribConfig.SUPPORT_PAYPAL_ACCOUNT) {
			menu.add(0, v.getId(), BUY_PAYPAL_ACC, R.string.with_paypal_account);
		}
		if (TribConfig.SUPPORT_WESTERNUNION) {
			menu.add(0, v.getId(), BUY_WESTERNUNION, R.string.with_westernunion);
		}
		if (TribConfig.SUPPORT_MONEYBOOKERS) {
			menu.add(0, v.getId(), BUY_MONEYGRAM, R.string.with_moneygram);
		}
		// Always returns null; the useful effect is the items added to the menu.
		return null;
	}

}
