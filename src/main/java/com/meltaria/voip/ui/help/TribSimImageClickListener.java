package com.meltaria.voip.ui.help;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.meltaria.voip.R;

/**
 * Tap handler for the first app's image in HelpDialogFragment, doing the same as its button
 * listener. It shares the same button and image pair, so a tap here also hides the button.
 */
final class TribSimImageClickListener implements View.OnClickListener {
	final HelpDialogFragment dialog;
	private final Button button;
	private final ImageView imageView;

	TribSimImageClickListener(HelpDialogFragment dialog, Button button, ImageView imageView) {
		this.dialog = dialog;
		this.button = button;
		this.imageView = imageView;
	}
	
	@Override
	public final void onClick(View view) {
		// Offline, only a toast is shown; the views stay visible and the dialog stays open for
		// another try.
		if (dialog.isNetworkAvailable() == false) {																	
			Toast.makeText(dialog.getActivity(), R.string.nonet, Toast.LENGTH_LONG).show();						
		} else {
					
			button.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.INVISIBLE);
			
			Toast.makeText(dialog.getActivity(), R.string.please_wait, Toast.LENGTH_SHORT).show();	
			// Failures to open the address are swallowed, and the dialog is dismissed in every
			// online case.
			try{
			Uri uri = Uri.parse("https://market.android.com/details?id=com.tribairsim&feature=search_result");
			dialog.startActivity(new Intent(Intent.ACTION_VIEW, uri));	
			}catch(Exception err){}
	
			dialog.dismiss();           		       
			
		}		
	}
}
