/*
 * Provides the in-call button bar: a FrameLayout that inflates the call_buttons layout into itself
 * and shows or hides buttons according to the pjsip invite state. Answer, hang-up and keypad
 * clicks are forwarded as integer codes to one OnTriggerListener. The bluetooth, mute and speaker
 * toggles act directly on AudioManager and are not forwarded. setCallState must come after
 * onFinishInflate, which looks up the button fields.
 */
package com.meltaria.voip.ui;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.meltaria.voip.R;
import com.meltaria.voip.models.CallInfo;
import com.meltaria.voip.toolbox.TLog;

import org.pjsip.pjsua.pjsip_inv_state;

public class ManageCallButtons extends FrameLayout implements View.OnClickListener {

	private static final String LOGTAG = "ManageCallButtons";
	
	private Button but_hangup, but_answer, but_keypad;
	private ToggleButton but_bluetooth, but_speaker, but_mute;
	/**
	 * Null until setOnTriggerListener is called; until then clicks are only logged by
	 * dispatchTriggerEvent.
	 */
	OnTriggerListener onTriggerListener;

	
	/**
	 * Inflating with attachToRoot true makes the layout's views children of this frame, so
	 * findViewById on this view finds them.
	 */
	public ManageCallButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		TLog.d(LOGTAG,"inflating buttons");
		LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.call_buttons, this, true);
		
	}

	/**
	 * Called once the children exist; one listener (this view) serves all six buttons, and
	 * bluetooth starts disabled, so it cannot be clicked until something enables it.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		but_hangup = (Button) findViewById(R.id.but_hangup);
		but_answer = (Button) findViewById(R.id.but_answer);
		but_keypad = (Button) findViewById(R.id.but_keypad);
		but_bluetooth = (ToggleButton) findViewById(R.id.but_bluetooth);
		but_bluetooth.setEnabled(false);
		but_speaker = (ToggleButton) findViewById(R.id.but_speaker);
		but_mute = (ToggleButton) findViewById(R.id.but_mute);
		
		
		but_answer.setOnClickListener(this);
		but_keypad.setOnClickListener(this);
		but_hangup.setOnClickListener(this);
		but_bluetooth.setOnClickListener(this);
		but_mute.setOnClickListener(this);
		but_speaker.setOnClickListener(this);
		
		TLog.d(LOGTAG, "Buttons ready");
	}
	
	/**
	 * The four helpers below each set a fixed visibility for all six buttons; INVISIBLE keeps each
	 * button's space, so the layout does not shift between states.
	 */
	private void hideEverythingButAH(){
		but_hangup.setVisibility(View.VISIBLE);
    	but_answer.setVisibility(View.VISIBLE);
    	but_keypad.setVisibility(View.INVISIBLE);
    	but_speaker.setVisibility(View.INVISIBLE);
    	but_mute.setVisibility(View.INVISIBLE);
    	but_bluetooth.setVisibility(View.INVISIBLE);
	}
	
	private void hideEverythingButH(){
		but_hangup.setVisibility(View.VISIBLE);
    	but_answer.setVisibility(View.INVISIBLE);
    	but_keypad.setVisibility(View.INVISIBLE);
    	but_speaker.setVisibility(View.INVISIBLE);
    	but_mute.setVisibility(View.INVISIBLE);
    	but_bluetooth.setVisibility(View.INVISIBLE);
	}
	private void hideEverything(){
		but_hangup.setVisibility(View.INVISIBLE);
    	but_answer.setVisibility(View.INVISIBLE);
    	but_keypad.setVisibility(View.INVISIBLE);
    	but_speaker.setVisibility(View.INVISIBLE);
    	but_mute.setVisibility(View.INVISIBLE);
    	but_bluetooth.setVisibility(View.INVISIBLE);
	}
	private void showEverythingButAnswer(){
		but_hangup.setVisibility(View.VISIBLE);
    	but_answer.setVisibility(View.INVISIBLE);
    	but_keypad.setVisibility(View.VISIBLE);
    	but_speaker.setVisibility(View.VISIBLE);
    	but_mute.setVisibility(View.VISIBLE);
    	but_bluetooth.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Maps the call state to a button set: calling shows only hang-up, incoming and connecting add
	 * answer, confirmed shows everything except answer, and disconnected hides all.
	 */
	public void setCallState(CallInfo callInfo){
		pjsip_inv_state state = callInfo.getCallState();
		TLog.d(LOGTAG, "setCallState: "+state.toString());
    	switch(state){
    		// EARLY and NULL leave the current visibility unchanged.
    		case PJSIP_INV_STATE_EARLY:
    			break;
    		case PJSIP_INV_STATE_CALLING:
    			hideEverythingButH();
    	       	break;
    		case PJSIP_INV_STATE_INCOMING:
    			hideEverythingButAH();
    			break;
    		case PJSIP_INV_STATE_CONNECTING:
    			hideEverythingButAH();
    			break;
    		case PJSIP_INV_STATE_CONFIRMED:
    			showEverythingButAnswer();
    			break;
    		case PJSIP_INV_STATE_DISCONNECTED:
    			hideEverything();
    			break;
    		case PJSIP_INV_STATE_NULL:
    			break;
    		default:
    			TLog.w(LOGTAG, "Unexpected state: "+state.toString());
    			break;
    	}
	}			


	/**
	 * Event codes passed to onTrigger; this class sends only ANSWER, HANGUP and KEYPAD.
	 */
	public interface OnTriggerListener {
		int ANSWER = 1;
        int HANGUP = 2;
        int BLUETOOTH_ON = 3;
        int BLUETOOTH_OFF = 4;
        int MUTE_ON = 5;
        int MUTE_OFF = 6;
        int SPEAKER_ON = 7;
        int SPEAKER_OFF = 8;
        int KEYPAD = 9;
        int DTMF_0 = 10;
        int DTMF_1 = 11;
        int DTMF_2 = 12;
        int DTMF_3 = 13;
        int DTMF_4 = 14;
        int DTMF_5 = 15;
        int DTMF_6 = 16;
        int DTMF_7 = 17;
        int DTMF_8 = 18;
        int DTMF_9 = 19;
        int DTMF_s = 20;
        int DTMF_d = 21;
        
        
        void onTrigger(int value);
    }
	
	public void setOnTriggerListener(OnTriggerListener l) {
        onTriggerListener = l;
    }
	
	/**
	 * Delivers the code on the calling (UI) thread; with no listener the event is dropped after an
	 * error log.
	 */
	private void dispatchTriggerEvent(int event) {
        if (onTriggerListener != null) {
        	onTriggerListener.onTrigger(event);
        } else {
        	TLog.e(LOGTAG, "can't dispatch event "+Integer.toString(event));
        }
	}

	/**
	 * Dispatches on the clicked view's id; the AudioManager is fetched on every click, even for
	 * buttons that do not use it.
	 */
	public void onClick(View v) {
		int value = v.getId();
		TLog.d(LOGTAG,"click "+Integer.toString(value));
		AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		
		switch (value) {
			case R.id.but_answer:
				dispatchTriggerEvent(OnTriggerListener.ANSWER);
				break;
			case R.id.but_hangup:
				dispatchTriggerEvent(OnTriggerListener.HANGUP);
				break;
			case R.id.but_keypad:
				dispatchTriggerEvent(OnTriggerListener.KEYPAD);
				break;
			case R.id.but_bluetooth:
				// A ToggleButton has already flipped its checked state when onClick runs, so
				// isChecked is the new state the user asked for.
				if (((ToggleButton)v).isChecked()) {
					TLog.d(LOGTAG, "bluetooth on");
			        audioManager.setBluetoothScoOn(true);
			    } else {
			    	TLog.d(LOGTAG, "bluetooth off");
			    	audioManager.setBluetoothScoOn(false);
			    }
				break;
			case R.id.but_mute:
				// Mutes the device microphone through AudioManager and does not inform the
				// listener.
				if (((ToggleButton)v).isChecked()) {
					TLog.d(LOGTAG, "mute");
					audioManager.setMicrophoneMute(true);
			    } else {
			    	TLog.d(LOGTAG, "unmute");
			    	audioManager.setMicrophoneMute(false);
			    }
				break;
			case R.id.but_speaker:
				// Routes audio to the speakerphone according to the toggle's new state, again
				// without an event to the listener.
				if (((ToggleButton)v).isChecked()) {
					TLog.d(LOGTAG, "speaker on");
			        audioManager.setSpeakerphoneOn(true);
			    } else {
			    	TLog.d(LOGTAG, "speaker off");
			    	audioManager.setSpeakerphoneOn(false);
			    }
				break;
		}
	}
	
	
	

}
