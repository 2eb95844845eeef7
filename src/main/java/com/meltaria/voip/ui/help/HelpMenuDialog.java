/*
 * Shows the main help menu as a list dialog and routes each tap to an activity, a nested dialog,
 * an e-mail chooser or an app shutdown, according to the row's action code. onCreateDialog builds
 * the rows and the adapter, and onItemClick dispatches on HelpItem.action. The "kill_loading"
 * argument is shared between onActivityResult and onResume: when a dismiss throws
 * IllegalStateException, the flag is set so the next onResume finishes the dismissal.
 */
package com.meltaria.voip.ui.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.meltaria.voip.R;
import com.meltaria.voip.ui.InfoAbout;
import com.meltaria.voip.ui.InfoCDR;
import com.meltaria.voip.ui.Myaccount;
import com.meltaria.voip.ui.PrefsNetwork;
import com.meltaria.voip.ui.SipHome;
import com.meltaria.voip.ui.Tabfav;
import com.meltaria.voip.ui.buy.BuyChooser;
import com.meltaria.voip.ui.rates.InfoTabRates;
import com.meltaria.voip.ui.welcome.HowitIncoming_x;
import com.meltaria.voip.ui.welcome.Welcome_x;
import com.meltaria.voip.utils.AmountDefaults;
import com.meltaria.voip.utils.AppLog;
import com.meltaria.voip.utils.ConfigCache;
import com.meltaria.voip.utils.SettingsStore;

import java.util.ArrayList;

/**
 * Help menu dialog listing the app's main actions.
 */ 
public final class HelpMenuDialog extends SherlockDialogFragment implements AdapterView.OnItemClickListener {
	/**
	 * Created in onAttach; used only by the disconnect action to record the quit flag.
	 */
	private SettingsStore appSession;
	
	
	/**
	 * Seeds "kill_loading" as false so onResume can always read it from the arguments bundle.
	 */
	public static HelpMenuDialog newInstance() {		
		HelpMenuDialog dialog = new HelpMenuDialog();
		Bundle args = new Bundle();
		args.putBoolean("kill_loading", false);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Request code 1 is the settings screen started from action 2. For both handled codes, a
	 * dismiss that throws IllegalStateException is deferred by setting the flag that onResume
	 * checks.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			try {
				dismiss();
			} catch (IllegalStateException e) {
				getArguments().putBoolean("kill_loading", true);
			}			
		} else if (requestCode == 1) {
			// The restart broadcast and the cache clear run before dismiss, so they still happen
			// even if dismiss throws.
			try {
				getActivity().sendBroadcast(new Intent("com.meltaria.voip.service.ACTION_SIP_REQUEST_RESTART"));
				ConfigCache.clear();
				dismiss();
			} catch (IllegalStateException e) {
				getArguments().putBoolean("kill_loading", true);
			}			
		}
		
		// Runs for every request code, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Built here because getActivity is available once the fragment is attached.
		appSession = new SettingsStore(getActivity());
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		String nameAndVersion = getResources().getString(R.string.app_name);
		try {
			nameAndVersion = getResources().getString(R.string.app_name);
			PackageManager pm = getActivity().getPackageManager();
			// Flag 128 is PackageManager.GET_META_DATA.
			PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(), 128);
			// For example, versionName "2.3" gives the title "<app name> v.2.3"; any failure
			// leaves the title as the plain app name.
			nameAndVersion += (new StringBuilder(" v.")).append(info.versionName).toString();
		} catch (Exception err) {}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_menu_help)
		.setTitle(nameAndVersion)
		.setNegativeButton(R.string.cancel, new HelpMenuCancelListener(this))
		;
				
		// Inflated without a parent because setView on the builder attaches it.
		View view = getActivity().getLayoutInflater().inflate(R.layout.help, (ViewGroup)null, false);
		ListView lvHelp = (ListView)view.findViewById(android.R.id.list);
		lvHelp.setOnItemClickListener(this);
		
		ArrayList<HelpItem> help = new ArrayList<HelpItem>();
		// Row order here is the order shown, and the last number of each row is the action code
		// that onItemClick switches on.
		help.add(new HelpItem(this, android.R.drawable.ic_lock_power_off, R.string.menu_disconnect, 3));
		help.add(new HelpItem(this, android.R.drawable.ic_menu_help, R.string.howtodial, 5));
		help.add(new HelpItem(this, R.drawable.ic_tab_selected_rates, R.string.rates_tab_name_text, 4));
		
		//--------------------------------------------------------------------
		// Build flag toggle point to show the regular calls item...
		boolean weird = "VoIP4tablets".startsWith("weird");
		// With the literal shown, startsWith returns false, so the action 6 row is not added.
		if (weird) {
			help.add(new HelpItem(this, android.R.drawable.ic_menu_call, R.string.forregcalls, 6));		
		}
		//--------------------------------------------------------------------
		
		help.add(new HelpItem(this, R.drawable.ic_tab_selected_account, R.string.menu_my_account, 10));
		help.add(new HelpItem(this, android.R.drawable.ic_menu_add, R.string.order, 7));		
		help.add(new HelpItem(this, android.R.drawable.ic_menu_info_details, R.string.contact_support, 8));
		help.add(new HelpItem(this, android.R.drawable.ic_menu_recent_history, R.string.calllog_tab_name_text, 11));
		help.add(new HelpItem(this, R.drawable.ic_ab_favourites_holo_dark, R.string.favorites_tab_name_text, 12));
		help.add(new HelpItem(this, android.R.drawable.ic_menu_help, R.string.howitworks, 14));
		help.add(new HelpItem(this, android.R.drawable.ic_menu_help, R.string.about, 13));
		help.add(new HelpItem(this, android.R.drawable.ic_menu_preferences, R.string.prefs_network, 2));
		
		help.add(new HelpItem(this, android.R.drawable.ic_menu_more, R.string.other_apps, 9));
		
		help.add(new HelpItem(this, android.R.drawable.ic_menu_gallery, R.string.legal_information, 1));
		
		String faq_url = "";
		// The FAQ row (action 0) is added only when faq_url is non-empty; onItemClick has no case
		// for action 0.
		int faqs = !TextUtils.isEmpty(faq_url) ? 1 : 0;
		if ((faqs != 0)) {
			help.add(new HelpItem(this, android.R.drawable.ic_menu_info_details, R.string.faq, 0));	
		}
		
		// Passing this dialog to the adapter ties each row to this fragment; taps come back
		// through onItemClick.
		lvHelp.setAdapter(new HelpItemAdapter(this, getActivity(), help));
		
		String deepCreatedBy = "Based on GPL application";
		TextView footer = (TextView)view.findViewById(android.R.id.text1);
		footer.setText(deepCreatedBy);
		
		return builder.setView(view).create();
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Looks the item up through the adapter, so the position maps to the list built in
		// onCreateDialog.
		HelpItem helpItem = (HelpItem)((HelpItemAdapter)parent.getAdapter()).getItem(position);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Read for every tap but used only by the purchase and e-mail actions; a missing key gives
		// "".
		String username = prefs.getString("username", "");		
		
		switch(helpItem.action) {
			case 6: // regular calls info
				dismiss();
				startActivity(new Intent(getActivity(), WeirdWC.class));
				break;
			case 5: // how to dial
				// Shown without dismissing, so it opens over the help menu.
				DialDialog dialog = new DialDialog();
				dialog.show(getFragmentManager(), "dial");
				break;	
			case 7: // purchase
				dismiss();
				// Checked only after the username: an empty username wins. A value of "reg" opens
				// the purchase chooser, "noreg" asks the user to reinstall, and any other value,
				// including a missing key, shows the no-network toast.
				String sstateReg = prefs.getString("accregistered", "");
				
				if (username.equals("")) {	
					AppLog.info("Help", "empty u");
					Toast.makeText(getActivity(), R.string.please_reinstall, Toast.LENGTH_LONG).show();																						
				} else if (sstateReg.equals("noreg")) {
					AppLog.info("Help", "noreg");
					Toast.makeText(getActivity(), R.string.please_reinstall, Toast.LENGTH_LONG).show();
				}else if (sstateReg.equals("reg")) {						
					Intent i = new Intent(getActivity(),BuyChooser.class);
    				startActivity(i);						
				} else {	
					AppLog.info("Help", "not sure reg");
					Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_LONG).show();
				}				
				break;	
			case 1: // legal information
				// Shown without dismissing, like the how-to-dial dialog.
				LegalDialog legalDialog = new LegalDialog();
				legalDialog.show(getFragmentManager(), "issues");
				break;
			case 2: // settings
				Intent prefsActivity = new Intent(getActivity(), PrefsNetwork.class);
				// The menu stays open so onActivityResult can handle request code 1 when settings
				// returns.
				startActivityForResult(prefsActivity, 1);
				break;
			case 11: // call log
				dismiss();				
				startActivity(new Intent(getActivity(), InfoCDR.class));
				break;	
			case 12: // favorites
				dismiss();				
				startActivity(new Intent(getActivity(), Tabfav.class));
				break;	
			case 13: // about
				dismiss();
				startActivity(new Intent(getActivity(), InfoAbout.class));				
				break;	
			case 14: // how it works
				dismiss();
				// AmountDefaults decides whether the welcome screens or the incoming-call
				// explanation screen open.
				if(AmountDefaults.useWelcomeScreens()) { 				
					startActivity(new Intent(getActivity(), Welcome_x.class));
				} else {					
					startActivity(new Intent(getActivity(), HowitIncoming_x.class));
				}
				break;	
				
			case 9: // other apps
				dismiss();
				
				// Shown with the same fragment manager right after this menu is dismissed.
				HelpDialogFragment dial = HelpDialogFragment.newInstance();
				dial.show(getFragmentManager(), "other");
				
				break;	
				
			case 10: // my account
				dismiss();

				startActivity(new Intent(getActivity(), Myaccount.class));
				break;	
				
			case 4: // rates
				dismiss();
				
				startActivity(new Intent(getActivity(), InfoTabRates.class));
				break;	
				
			case 3: // disconnect

					// Does not dismiss the menu; the host activity is finished at the end instead.
					AppLog.info("Help", "CLOSE");
					appSession.putBoolean("has_been_quit", true);				
					// Mode 0 is Context.MODE_PRIVATE, and commit writes the flag synchronously
					// before the activity finishes.
					getActivity().getSharedPreferences("tribapp_nb_launches", 0).edit().putBoolean("tribapp_fexited", true).commit();
					
					AppLog.info("Help", "True disconnection...");
					Intent unregIntent = new Intent("com.meltaria.voip.service.ACTION_OUTGOING_UNREGISTER");										
					// The unregister broadcast names SipHome as its outgoing activity component.
					unregIntent.putExtra("outgoing_activity", new ComponentName(getActivity(), SipHome.class) );											
					getActivity().sendBroadcast(unregIntent);							
																								
					getActivity().finish();	
				
				
				break;
				
				
			case 8: // contact support by e-mail
				dismiss();
				
				String subject = getResources().getString(R.string.app_name);
				// For account 1234 the body is "Account: 1234  \n" with two spaces before the
				// newline.
				String text = "Account: "+username+"  \n";
				String[] recipients = {"support@helpdesk.example"};
				
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
				// A chooser lets the user pick the mail app; it uses the fixed recipient and the
				// app name as the subject.
				startActivity(Intent.createChooser(emailIntent, "Email..."));

	    					   							
			break;

				
					
		}		
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		// Completes a dismissal that onActivityResult could not finish. The flag lives in the
		// arguments bundle, so it is still there when the fragment is resumed again.
		boolean shouldKill = getArguments().getBoolean("kill_loading", false);
		if (shouldKill == true) {			
			this.dismiss();
		}
	}		
}
