/*
 * Lists the info menu entries from TribConfig.INFO_ITEMS, each row showing its icon and label. The
 * balance row shows the prepaid balance, which is re-read from the local database on every resume.
 * A row with a target class starts that activity, and a row without one opens a purchase context
 * menu built by BuyOptions on the logo. Picking the "visamc" option shows a blocking progress
 * dialog while a worker thread checks connectivity and fetches promo amounts. The thread then
 * signals uiCallback on the main thread, which starts the payment intent with those amounts or
 * shows a no-connection toast. goVisaMc, apiAmount and isNetCnxValid carry state from the worker
 * to the handler.
 */
package com.meltaria.voip.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.NetAccess;
import com.meltaria.voip.toolbox.PasswordHasher;
import com.meltaria.voip.toolbox.TLog;
import com.meltaria.voip.toolbox.UpdateDB;
import com.meltaria.voip.toolbox.ValidateAPIRequest;
import com.meltaria.voip.ui.buy.BuyOptions;

public class MenuInfo extends ListActivity {
	private final String LOGTAG="MenuInfo";
	/**
	 * Balance in whole units, derived in onResume from the stored thousandths.
	 */
	float balance;
	ImageView img_logo_info;
	int menu_cc=Menu.FIRST; 
	int menu_paypal=Menu.FIRST+1; 
	int menu_computer=Menu.FIRST+2; 
	private UpdateDB udb;
	/**
	 * Created when the visamc option is chosen and dismissed only by uiCallback.
	 */
	private ProgressDialog progDialogVisaMc = null;

	/**
	 * Intent returned by BuyOptions, kept so the handler can start it once the amounts are known.
	 */
	private Intent goVisaMc;
	/**
	 * Written by the worker thread; stays null when the API returns no promos.
	 */
	private String[] apiAmount=null;

	/**
	 * Written by the worker before it sends its message and read by the handler after it.
	 */
	private boolean isNetCnxValid=false;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.menu_info);
        setListAdapter(new IconItems());
        TLog.d(LOGTAG, "create");
		img_logo_info = (ImageView) findViewById(R.id.img_menu_info);
		img_logo_info.setImageDrawable(getResources()
				.getDrawable(TribConfig.LOGO));
    }
    
    @Override
    public void onResume() { 
    	super.onResume();
    	udb = new UpdateDB(this);
    	// The stored value is in thousandths, e.g. "12500" becomes 12.5 and is shown as "12.50";
    	// notifying the adapter redraws the balance row.
    	balance = (Float.valueOf( udb.getFieldValue("balance", new String[] { "prepaid" }, null, null, null, 0).trim()))/1000f;
    	((IconItems) getListAdapter()).notifyDataSetChanged();
    }
    
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// Any intent BuyOptions returns is started right away.
    	Intent i = new BuyOptions().createContectMenu(menu, v);
        if(i != null)
        	startActivity(i);
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
    	goVisaMc = new BuyOptions().goNextOnItemSelected(item, this);
    	Bundle bundle = goVisaMc.getExtras();
    	// Only the "visamc" choice waits for network data; every other choice starts its intent
    	// directly.
    	if(bundle != null && bundle.getString("selected").equals("visamc"))
    	{
    		//Checking of net connection and getting amounts from API before go to another activity
	    	progDialogVisaMc = ProgressDialog.show(this, getResources().getString(R.string.with_visa_mc), getResources().getString(R.string.login_login_progress), true, false);
	    	getAmountsFromAPI();
    	} else
    	{
    		startActivity(goVisaMc);
    	}
    	return true;
	}
    
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	// Columns of INFO_ITEMS are: label string id, icon drawable id, target activity class; a
    	// null class means the purchase menu.
    	if(TribConfig.INFO_ITEMS[position][2] == null)
        {
        	// Registering and then showing the menu on the logo triggers onCreateContextMenu,
        	// where BuyOptions fills it.
        	registerForContextMenu(img_logo_info);
        	img_logo_info.showContextMenu();
        }
        else
        {
        	Intent gonext = new Intent(MenuInfo.this,(Class)TribConfig.INFO_ITEMS[position][2]);
        	startActivity(gonext);
        }
    }
    
    class IconItems extends ArrayAdapter {
    	IconItems() {
            super(MenuInfo.this, R.layout.menu_info_row, TribConfig.INFO_ITEMS);
        }
    	
    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A fresh row is inflated for every position; convertView is not reused.
            View row = inflater.inflate(R.layout.menu_info_row, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            // Only the balance row passes the balance, with two decimals, into its label format
            // string.
            if(((Integer)TribConfig.INFO_ITEMS[position][0]).intValue() == R.string.menu_info_balance) {
            	String s=getResources().getString(R.string.menu_info_balance, String.format("%.2f",balance));
            	label.setText(s);
            } else
            	label.setText(getResources().getText(((Integer)TribConfig.INFO_ITEMS[position][0]).intValue()));
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            icon.setImageResource(((Integer)TribConfig.INFO_ITEMS[position][1]).intValue());
            return row; 
        }
    }
	
	private void getAmountsFromAPI()
	{
		TLog.d(LOGTAG, "getAmountsFromAPI()");
		// The network checks and the API call run off the main thread; results return only through
		// uiCallback.
		final Thread thrd = new Thread() 
		{
			public void run()
			{
				try
				{
					if(isNetConnected())
					{
			            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(MenuInfo.this);
						String satellite=sp.getString("tribapp_satellite", TribConfig.SIP_DEFAULT_GATEWAY);
						String host=TribConfig.API_URL;
						// The outcome of this reachability check alone decides whether the handler
						// opens the payment screen.
						isNetCnxValid = NetAccess.isNetAccessible(satellite, 1000, host, 2000);
						if(isNetCnxValid)
						{
							String userName=sp.getString("username", "");
							String realpassword=sp.getString("password", "" );
				        	// The stored password is hashed before being sent to the promo
				        	// request.
				        	String password=PasswordHasher.hashPassword(realpassword);
							String partnerName = TribConfig.PARTNER_API_NAME;
							String partnerKey = TribConfig.PARTNER_KEY;
				        	ValidateAPIRequest api = new ValidateAPIRequest();
				        	String[][] promos=api.getPromo(host, partnerName, partnerKey, userName, password, "");
				    		if(promos != null)
							{
				    			int size = promos.length;
								if(size > 0)
								{
									apiAmount = new String[size];
									float amountfl;
									for(int k=0; k<size; k++)
									{
										try
										{
											// Column 0 of each promo row holds thousandths, e.g.
											// "5000" becomes "5.0"; an entry that fails to parse
											// leaves null in its slot.
											amountfl = Float.valueOf(promos[k][0].trim())/1000f;
											apiAmount[k] = Float.toString(amountfl);
										} catch(Exception e)
										{
											TLog.e(LOGTAG, e.toString());
											e.printStackTrace();
										}
									}
								}
							}
						}
					} else
					{
						isNetCnxValid = false;
					}
					// Sent on both paths so the progress dialog is always dismissed; an exception
					// before this point sends it from the catch below.
					uiCallback.sendEmptyMessage(0);
				} catch (Exception e) {
					TLog.e(LOGTAG, e.toString());
					e.printStackTrace();
					isNetCnxValid = false;
					// The message is also sent on failure, so the progress dialog never stays
					// open.
					uiCallback.sendEmptyMessage(0);
				}
			}
		};
		thrd.start();
	}
	
	private boolean isNetConnected()
	{
		boolean isConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		if (networkInfo != null && networkInfo.isConnected())
		{
			isConnected = true;
		} else
		{
			TLog.w(LOGTAG, "No internet connection");
		}
		return isConnected;
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * touch the dialog and start activities.
	 */
	private final Handler uiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				progDialogVisaMc.dismiss();
				if(isNetCnxValid)
				{
					// apiAmount may be null here if the API returned no promos.
					goVisaMc.putExtra("apiAm", apiAmount);
					startActivity(goVisaMc);
				} else
				{
					Toast.makeText(MenuInfo.this, getResources().getString(R.string.no_internet_connection).toString(), Toast.LENGTH_LONG).show();
				}
			} catch(Exception e)
			{
				TLog.e(LOGTAG, e.toString());
				e.printStackTrace();
			}
		}
	};
	
}
