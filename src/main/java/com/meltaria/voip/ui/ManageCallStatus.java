/*
 * Shows the current call's state icon, elapsed call time and caller id inside an inflated status
 * panel. setCallState runs on each update: it first sets the icon and chronometer, then the
 * caller-id text. The chronometer's visibility doubles as its "running" flag. Views become hidden
 * after inflation and visible only on the first confirmed state, so repeated confirmed updates
 * keep the original start time. Connecting states hide the chronometer again, and a disconnect
 * stops it and turns it red.
 */
package com.meltaria.voip.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaria.voip.R;
import com.meltaria.voip.TribConfig;
import com.meltaria.voip.models.CallInfo;
import com.meltaria.voip.toolbox.TLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua.pjsip_inv_state;

public class ManageCallStatus extends FrameLayout
{
	private static final String LOGTAG = "ManageCallStatus";
	private Chronometer elapsed;
	private TextView callerid;
	private ImageView icon;
	ManageCallButtons.OnTriggerListener onTriggerListener; // some sort of communication caller (service) / callee (this)

	/**
	 * Timer text colours: red once the call has ended, green while it is running.
	 */
	private final int red = Color.parseColor("#FF6070");
	private final int green = Color.parseColor("#99CC40");
	
	public ManageCallStatus(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		TLog.d(LOGTAG,"constr");
		// inflate this subview
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with attachToRoot true makes the layout's views children of this frame, which
		// is what lets onFinishInflate find them by id.
		inflater.inflate(R.layout.call_status, this, true);
	}

	public void setOnTriggerListener(ManageCallButtons.OnTriggerListener listener)
	{
		onTriggerListener= listener; // simple binding
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		TLog.d(LOGTAG,"finishinflate");

		// fetch views
		elapsed = (Chronometer) findViewById(R.id.elapsed);
		icon = (ImageView) findViewById(R.id.incall_logo);
		callerid = (TextView) findViewById(R.id.txt_callerid);
		// INVISIBLE here marks "timer not started"; updateElapsedTimer checks exactly this value
		// before starting the clock.
		elapsed.setVisibility(INVISIBLE);
	}
	
	/**
	 * aCallInfo must be non-null, since its state is read for the log before either update runs.
	 */
	public void setCallState(CallInfo aCallInfo)
	{
		TLog.d(LOGTAG,"setcallstate: "+aCallInfo.getCallState().toString());
		updateElapsedTimer(aCallInfo);
		updateCallerId(aCallInfo);
	}


	/**
	 * Retrieve callerId from call information and insert number into textview
	 * 
	 * @param aCallInfo
	 */
	private void updateCallerId(CallInfo aCallInfo)
	{
		if (aCallInfo.getCallerId()!=null) {
			String Name = aCallInfo.getCallerId();
			TLog.d(LOGTAG, "callerid: " + Name);
			
			// Ids from the provider domain are shown as a bare number, e.g.
			// "sip:123456@voip-provider.example" splits on ':' to "123456@voip-provider.example"
			// and then on '@' to "123456".
			if (Name.contains("voip-provider.example")) {
				try {
					// extract the number between "sip:" and "@"
					String number = Name.split(":")[1].split("@")[0];
					// special override
					if (number.equals(TribConfig.TESTCALL_EXTENSION)) {
						// The configured test-call extension shows a fixed label instead of a
						// formatted number.
						callerid.setText(R.string.testcall);
					} else {
						callerid.setText(PhoneNumberUtils.formatNumber(number));
					}
				} catch (Exception e) {
				}
			} else {
				// display name (group 1) or, if empty, the sip address (group 2)
				Pattern p = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*<sip(?:s)?:([^@]*@[^>]*)>");
				Matcher m = p.matcher(Name);
				if (m.matches()) {
					Name = m.group(1);
					if (Name == null || Name.equalsIgnoreCase("")) {
						Name = m.group(2);
					}
				}
				callerid.setText(Name);
			}
		}
	}

	/**
	 * Update the timer (if call is confirmed) and the state icon
	 * (if call is connecting / disconnecting ...)
	 * 
	 * @param callInfo
	 */
	private void updateElapsedTimer(CallInfo callInfo)
	{
		TLog.d(LOGTAG,"updateElapsedTimer");
		
		try {
			pjsip_inv_state state = callInfo.getCallState();
			TLog.d(LOGTAG,"updateElapsedTimer: "+state.toString());	
			
			// NULL and DISCONNECTED share the ended look; a chronometer that was never started
			// stays hidden but still turns red.
			switch (state) { 
				case PJSIP_INV_STATE_NULL:
				case PJSIP_INV_STATE_DISCONNECTED:
					icon.setImageResource(R.drawable.icon_bigphone_disco);
					elapsed.stop();
					elapsed.setTextColor(red);
					break;
				case PJSIP_INV_STATE_CONFIRMED:
					icon.setImageResource(R.drawable.icon_bigphone_connected);
					
					// the timer starts
					if (elapsed.getVisibility() == View.INVISIBLE) {
						// The base is set to now, so the display starts at 00:00 from the moment
						// the call is confirmed.
						elapsed.setBase(SystemClock.elapsedRealtime());
						elapsed.start();
						elapsed.setVisibility(View.VISIBLE);
						elapsed.setTextColor(green);
					}
					break;
				case PJSIP_INV_STATE_CALLING:
				case PJSIP_INV_STATE_INCOMING:
				case PJSIP_INV_STATE_EARLY:
				case PJSIP_INV_STATE_CONNECTING:
					// set the connecting icon
					icon.setImageResource(R.drawable.icon_bigphone_progress);
					// Hiding the timer again means a later confirmed state restarts it from zero.
					elapsed.setVisibility(View.INVISIBLE);
					break;
				default:
					TLog.e(LOGTAG,"strange event "+state.toString());	
			}
		} catch (Exception e) {
			// Exceptions here, such as a null state or views not yet found, are only logged, and
			// updateCallerId still runs afterwards.
			TLog.e(LOGTAG,"can't update timer: "+e.toString());	
		}
	}
	
}
