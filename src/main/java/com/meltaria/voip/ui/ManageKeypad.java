/*
 * Maps each of the twelve DTMF buttons of an inflated keypad to a numeric code and forwards every
 * click to the trigger listener set by setOnTriggerListener. Clicks that arrive while no listener
 * is set are logged and dropped.
 */
package com.meltaria.voip.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.meltaria.voip.R;
import com.meltaria.voip.toolbox.TLog;

import java.util.Hashtable;
import java.util.Iterator;

public class ManageKeypad extends FrameLayout
{
	private final static String LOGTAG="ManageKeypad";
	
	ManageCallButtons.OnTriggerListener onTriggerListener; 	
	
	public ManageKeypad(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		TLog.d(LOGTAG,"constr");
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.call_keypad, this, true);
	}

	public void setOnTriggerListener(ManageCallButtons.OnTriggerListener listener)
	{
		onTriggerListener= listener;
	}

	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		TLog.d(LOGTAG,"finishinflate");
		
		// Digit buttons get their digit plus 10 (button 7 sends 17); the two extra buttons send 20
		// and 21. The map must stay alive for the click listeners, which read their code from it
		// on each click.
		final Hashtable<Integer,Integer> hash_dtmf = new Hashtable<Integer,Integer>(); 
	    // Set up a listener for all the dtmf buttons
		hash_dtmf.put(R.id.but_dtmf_0,10);
		hash_dtmf.put(R.id.but_dtmf_1,11);
		hash_dtmf.put(R.id.but_dtmf_2,12);
        hash_dtmf.put(R.id.but_dtmf_3,13);
        hash_dtmf.put(R.id.but_dtmf_4,14);
        hash_dtmf.put(R.id.but_dtmf_5,15);
        hash_dtmf.put(R.id.but_dtmf_6,16);
        hash_dtmf.put(R.id.but_dtmf_7,17);
        hash_dtmf.put(R.id.but_dtmf_8,18);
        hash_dtmf.put(R.id.but_dtmf_9,19);
		
		hash_dtmf.put(R.id.but_dtmf_s,20);
		hash_dtmf.put(R.id.but_dtmf_d,21);		
		
		Iterator<Integer> iterator = hash_dtmf.keySet().iterator();
		while (iterator.hasNext()) {
			// final lets each anonymous listener capture its own button id, so a click looks up
			// that button's code.
			final Integer res_ima = iterator.next();
			new ImageButton(getContext());
			// Every id in the map must exist in the inflated layout; otherwise findViewById
			// returns null and setting the listener throws.
			ImageButton ima = (ImageButton) findViewById(res_ima);
			ima.setOnClickListener(new View.OnClickListener () {
				public void onClick(View arg) {
					TLog.d(LOGTAG,"DTMF dispatch");
					int value = hash_dtmf.get(res_ima);
					dispatchTriggerEvent(value);
				} 
			}); 
		};
		
	}

	// forward the event to the registered listener
	private void dispatchTriggerEvent(int what)
	{
		// The listener is read at click time, so it can be set or replaced after inflation.
		if (onTriggerListener != null) {
			onTriggerListener.onTrigger(what);
		} else {
			TLog.e(LOGTAG,"can't dispatch event "+Integer.toString(what));
		}
	}


	
	
}
