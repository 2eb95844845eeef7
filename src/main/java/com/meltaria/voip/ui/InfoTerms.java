/*
 * Shows the terms and conditions. onCreate sets the background and logo images configured in
 * TribConfig, then fills the text view with the text that TermsAndConditions.get returns for this
 * context.
 */
package com.meltaria.voip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.toolbox.TermsAndConditions;

public class InfoTerms extends Activity {
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		setContentView(R.layout.info_terms);

        ImageView img_main = (ImageView) findViewById(R.id.img_main);
        img_main.setImageResource(TribConfig.BG);
        
        ImageView logo = (ImageView) findViewById(R.id.ima_hiwlogo);
        logo.setImageDrawable(getResources().getDrawable(TribConfig.LOGO));
		
		
        TextView terms = (TextView) findViewById(R.id.txt_termstext);
        terms.setText(TermsAndConditions.get(this));
    
	}
}
