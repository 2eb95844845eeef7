/*
 * Horizontal bar that creates its three buttons in code and routes their clicks, by the identity
 * of the clicked view, to one OnDialActionListener.
 */
package com.meltaria.voip.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.meltaria.voip.R;

/**
 * The bar under the dialer's keypad: the help, call and video call buttons, built here. The call
 * button has the id dialButton; the video button shows only while video calls are enabled.
 */
public class DialerCallBar extends LinearLayout implements View.OnClickListener {

    public interface OnDialActionListener {
        void placeCall();

        void placeVideoCall();

        void openHelpMenu();
    }

    private final ImageButton helpButton;
    private final ImageButton dialButton;
    private final ImageButton videoButton;
    private OnDialActionListener listener;

    public DialerCallBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The order of these calls is the left-to-right order of the buttons: help, call, video.
        helpButton = addButton(context, android.R.drawable.ic_menu_help);
        dialButton = addButton(context, android.R.drawable.ic_menu_call);
        videoButton = addButton(context, android.R.drawable.ic_menu_camera);
        // This id lets other code find the call button by R.id.dialButton.
        dialButton.setId(R.id.dialButton);
        // Hidden until setVideoEnabled(true) is called. While GONE, the button's share of the
        // width goes to the other two.
        videoButton.setVisibility(GONE);
    }

    private ImageButton addButton(Context context, int icon) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setOnClickListener(this);
        // A width of 0 with weight 1 gives each visible button an equal share of the bar.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void setOnDialActionListener(OnDialActionListener listener) {
        this.listener = listener;
    }

    public void setVideoEnabled(boolean enabled) {
        videoButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void onClick(View view) {
        // Without a listener, presses are ignored.
        if (listener == null) {
            return;
        }
        if (view == dialButton) {
            listener.placeCall();
        } else if (view == videoButton) {
            listener.placeVideoCall();
        } else if (view == helpButton) {
            listener.openHelpMenu();
        }
    }
}
