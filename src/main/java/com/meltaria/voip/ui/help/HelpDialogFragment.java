/*
 * Builds the other-apps dialog. onCreateDialog creates an AlertDialog whose body comes from
 * inflateView, which makes the contact text clickable and attaches a listener pair to each app
 * entry's button and image. Those listeners call back into this fragment: they check
 * isNetworkAvailable, start the view intent through it, then dismiss it. The second entry is made
 * visible and wired only when its URL string is non-empty.
 */
package com.meltaria.voip.ui.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

/**
 * Dialog listing other apps with links to their store pages.
 */
public final class HelpDialogFragment extends SherlockDialogFragment {

	/**
	 * Log tag passed to AppLog when no connection is found.
	 */
	private static String TAG = "OtherApps";
		
	/**
	 * Unlike HelpMenuDialog.newInstance, sets no arguments bundle.
	 */
	public static HelpDialogFragment newInstance() {		
		HelpDialogFragment dialog = new HelpDialogFragment();
		return dialog;
	}
	
	/**
	 * The result starts as true and becomes false only when there is no active network or it is
	 * not connected. Any exception, such as a NullPointerException from getActivity once the
	 * fragment is detached, is swallowed and leaves true, so callers go ahead and try to open the
	 * page.
	 */
	final boolean isNetworkAvailable() {                
		boolean netBase = true;
		
		try {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager connManager1 = (ConnectivityManager)getActivity().getSystemService("connectivity");
            NetworkInfo networkInfo = connManager1.getActiveNetworkInfo();
            if(networkInfo == null || !networkInfo.isConnected())
            {
               AppLog.warning(TAG, "No internet connection");
               netBase = false;               
            }else { netBase = true; }	
        } catch (Exception err){		    
		    ;		
	    }
				
	    return netBase;
    }
	
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Called by the fragment framework when the dialog is shown; the cancel button only
    	// dismisses this fragment.
    	return new AlertDialog.Builder(getActivity())
    	.setIcon(android.R.drawable.ic_menu_more)
        .setTitle(R.string.other_apps)
        .setNegativeButton(R.string.cancel, new OtherAppsCancelListener(this))
        .setView(inflateView(getActivity().getLayoutInflater()))
        .create();
    }
    
    /**
     * Inflates the other apps view and wires up its links and buttons.
     */
    private View inflateView(LayoutInflater inflater) {        
        // No parent is given because the view is handed to the builder's setView.
        View view = inflater.inflate(R.layout.other_apps, null, false);
                
        
        // Only Resources.NotFoundException is caught; if it is thrown, the view is still returned
        // with whatever wiring finished before the throw. Other exceptions, such as a
        // NullPointerException from an id that is missing from the layout, propagate.
        try {        	
        	TextView view1 = (TextView)view.findViewById(R.id.txt_tribsimcontact);
        	// Mask 2 is Linkify.EMAIL_ADDRESSES and mask 1 on the next view is Linkify.WEB_URLS,
        	// so each text view links a different kind of text.
        	Linkify.addLinks(view1, 2);
        	TextView view1b = (TextView)view.findViewById(R.id.txt_tribsimcontacthttp);
        	Linkify.addLinks(view1b, 1);
        	
        	Button screenLen = (Button)view.findViewById(R.id.but_sim);
            ImageView screenShot = (ImageView)view.findViewById(R.id.tribsim);            
            // The button and the image get separate listeners over the same pair of views, so a
            // tap on either one hides both.
            screenLen.setOnClickListener(new TribSimButtonClickListener(this, screenLen, screenShot));
            screenShot.setOnClickListener(new TribSimImageClickListener(this, screenLen, screenShot));
        
            
            //--------------------------------------------------------------------------------------------
            // Business builds leave the URL empty, so the business app entry stays hidden.
            //--------------------------------------------------------------------------------------------            
            String	ycbGooglePlay;
            // With the literal shown, contains returns false, so the else branch assigns the URL
            // and the entry below is wired.
            if ("VoIP4tablets".contains("usiness")) {
            	ycbGooglePlay = "";
            } else {
            	ycbGooglePlay = "https://market.android.com/details?id=com.meltaria.ycallbusiness&feature=search_result";
            }
            // The four views of this entry are made visible only here; with an empty URL they keep
            // whatever visibility the layout gives them.
            if (!ycbGooglePlay.equals("")) {
            	Button screenYCBLen = (Button)view.findViewById(R.id.but_ycb);
            	ImageView screenYCB = (ImageView)view.findViewById(R.id.ycbpub);
            	TextView labinfoYcb = (TextView)view.findViewById(R.id.txt_ycbintro);
            	TextView labpubYcb = (TextView)view.findViewById(R.id.txt_ycbdownl);
            	
            	screenYCBLen.setVisibility(View.VISIBLE);
            	screenYCB.setVisibility(View.VISIBLE); 
            	labinfoYcb.setVisibility(View.VISIBLE); 
            	labpubYcb.setVisibility(View.VISIBLE);
                screenYCBLen.setOnClickListener(new UrlButtonClickListener(this, screenYCBLen, screenYCB, ycbGooglePlay));
                screenYCB.setOnClickListener(new UrlImageClickListener(this, screenYCBLen, screenYCB, ycbGooglePlay));                
            }            
            //--------------------------------------------------------------------------------------------                    
        } catch (Resources.NotFoundException err){
        	
        }
        
        return view;
    }
       
}
