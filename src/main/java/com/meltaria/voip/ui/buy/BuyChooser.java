/*
 * Lists the payment methods as rows of a table. Each row holds a clickable centred title for one
 * method and is followed by a thin separator row. A ChooserOptionListener on each title receives
 * the method's code, and the cancel button gets a ChooserCloseListener.
 */
package com.meltaria.voip.ui.buy;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

public class BuyChooser extends Activity {

	private static String logTag = "BuyChooser";
	
	/**
	 * Codes passed to addPaymentRow and ChooserOptionListener; in this class only their
	 * distinctness matters, for the branches in addPaymentRow.
	 */
	static int visaMcOption = 5101;
	static int amexOption = 5102;
	private static int paypalOption = 5103;

	private void addPaymentRow(int pay_type) {

        TableLayout tableLayout = (TableLayout) findViewById(R.id.tab_chooser);
        
        TableRow tableRow = new TableRow(this);
        TableRow.LayoutParams trLayoutParams = 
        	new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        tableRow.setLayoutParams(trLayoutParams);
        tableRow.setGravity(Gravity.CENTER);
        tableRow.setPadding(0,12,0,12);
        // The row is tagged with the method code.
        tableRow.setTag(pay_type);
                
        TextView rowtitle = new TextView(this);

        if (pay_type == visaMcOption) {
        	rowtitle.setText(getResources().getString(R.string.with_visa_mc));
        }
        else if (pay_type == amexOption) {
        	rowtitle.setText(getResources().getString(R.string.with_amex));
        }
        else {
          	rowtitle.setText(getResources().getString(R.string.with_paypal_account));
        }
        
        rowtitle.setTextColor(Color.WHITE);
        rowtitle.setTextSize(16);
        rowtitle.setPadding(4,8,4,8);
        rowtitle.setTypeface(Typeface.DEFAULT_BOLD);
        rowtitle.setGravity(Gravity.CENTER);        
        TableRow.LayoutParams titleParams = 
        	new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rowtitle.setLayoutParams(titleParams);
       
        // The click listener sits on the title view, not on the row.
        rowtitle.setOnClickListener(new ChooserOptionListener(this,pay_type));
        
        tableRow.addView(rowtitle);
        
        tableLayout.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // Stretching column 0 lets the single title cell fill the table width.
        tableLayout.setColumnStretchable(0, true);

        // row separator

        tableRow = new TableRow(this);
        trLayoutParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        tableRow.setLayoutParams(trLayoutParams);
        tableRow.setGravity(Gravity.CENTER);
                
        // An empty ImageView with a background colour and 2 px vertical padding draws the
        // separator line.
        ImageView separator = new ImageView(this);
        separator.setPadding(0,2,0,2);
        separator.setBackgroundColor(Color.parseColor("#ff4c4c4c"));
        titleParams = 
        	new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        separator.setLayoutParams(titleParams);
                
        tableRow.addView(separator);
        tableLayout.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tableLayout.setColumnStretchable(0, true);
}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		AppLog.debug(logTag, "create");

		super.onCreate(savedInstanceState);		
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    
		setContentView(R.layout.buy_chooser);
        
		// Rows are appended, so this call order is the on-screen order: Visa/MC, PayPal, then
		// Amex.
		addPaymentRow(BuyChooser.visaMcOption);
		addPaymentRow(BuyChooser.paypalOption);
		addPaymentRow(BuyChooser.amexOption); 
   	 	
		Button butcancel = (Button) this.findViewById(R.id.butcancel);
		butcancel.setOnClickListener(new ChooserCloseListener(this));
	}
}
