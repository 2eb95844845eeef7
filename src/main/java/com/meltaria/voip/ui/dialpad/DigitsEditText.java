/*
 * Digits field for the dial pad that keeps the soft keyboard hidden in phone mode and, in text
 * mode, shows it only on request. Focus, layout and touch each re-run updateSoftKeyboard.
 * Accessibility text-change events are reduced to one character at a time.
 */
package com.meltaria.voip.ui.dialpad;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.internal.utils.UtilityWrapper;

import java.lang.reflect.Method;

public class DigitsEditText extends EditText {

	/**
	 * Null until the first setPhoneMode call, so that call always applies its mode; the
	 * constructors set it to true.
	 */
	private java.lang.Boolean phoneMode = null;
	
	private Method softInputMethod = null;
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if(focused) {
			updateSoftKeyboard(false);
		} else {
			// On losing focus, the keyboard is hidden if this view owns the input method.
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive(this)) {
				imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
			}
		}
	}
	
	
	@Override
	public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
		// Each text change is reported as one character at the old end of the text. With "123"
		// before, a three-digit paste reports one character added at index 3, and a one-digit
		// delete reports one removed at index 2. Changes with equal counts, such as replacements,
		// are dropped, and so are focus events.
		if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
			int removedCount = event.getRemovedCount();
			int addedCount = event.getAddedCount();
			int fromIndex = event.getBeforeText().length();
			if (addedCount > removedCount) {
				event.setRemovedCount(0);
				event.setAddedCount(1);
				event.setFromIndex(fromIndex);
			} else if (removedCount > addedCount) {
				event.setRemovedCount(1);
				event.setAddedCount(0);
				event.setFromIndex(fromIndex - 1);
			}  else {
				return;
			}
			
		} else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
			return;
		}
		super.sendAccessibilityEventUnchecked(event);
	}
	
	
	public DigitsEditText(Context context) {
		this(context, null);
	}
	
	
	public DigitsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPhoneMode(true, false);
	}
	
	
	public DigitsEditText(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	
	
	public synchronized final void setPhoneMode(boolean on, boolean forceKeyboard) {
		// Only a change of mode touches the input type and text size, but the keyboard is updated
		// on every call.
		if(phoneMode == null || phoneMode.booleanValue() != on) {
			phoneMode = on;
			
			if(softInputMethod != null) {
				UtilityWrapper.safelyInvokeMethod(softInputMethod, this, !on);
			}
			// Leaving phone mode switches to a plain text input
			if(!on) {
				setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			}
		}
		updateSoftKeyboard(forceKeyboard);
	}
	
	
	private void updateSoftKeyboard(boolean forceKeyboard) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// In phone mode the keyboard is hidden if active; otherwise it is shown only when
			// forced and never hidden here.
			if(phoneMode) {
				if (imm.isActive(this)) {
					imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
				}
			} else if(forceKeyboard) {
				imm.showSoftInput(this, 0);
			}
		}
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateSoftKeyboard(false);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		// A touch would normally raise the keyboard, so after the default handling it is hidden
		// again in phone mode.
		updateSoftKeyboard(false);
		return result;
	}
	
	
}
