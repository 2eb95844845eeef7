/*
 * Vertical container that decides in every measure pass whether its ListView child fits. It adds
 * up the heights of the other visible children, compares the height left over with a minimum, and
 * shows or hides the list only when that answer changes, telling the listener each time it does.
 */
package com.meltaria.voip.ui.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meltaria.voip.ui.ResultCallback;

/**
 * The dialer's column. Its autocomplete list (a ListView child) is shown only while the other
 * children leave it room for two rows, and never when a side pane shows the results instead
 * (setForceNoList). The listener hears when that room comes or goes.
 */
public class DialerLayout extends LinearLayout {

    /**
     * The minimum free height for the list, in dp. onMeasure scales it by the screen density, e.g.
     * 96 × 2.0 = 192 px at density 2.
     */
    private static final int MIN_LIST_HEIGHT_DP = 96;

    private boolean forceNoList = false;
    /**
     * The last room answer. It is compared on every pass, so visibility and the listener change
     * only when the answer flips.
     */
    private boolean listRoom = false;
    private ResultCallback listener;

    public DialerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForceNoList(boolean forceNoList) {
        this.forceNoList = forceNoList;
    }

    public void setAutoCompleteListVisibiltyChangedListener(ResultCallback listener) {
        this.listener = listener;
    }

    public boolean isListShown() {
        return listRoom && !forceNoList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View list = null;
        // Padding counts as used height. The list itself is left out of the sum, and GONE children
        // take no space.
        int used = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                list = child;
            } else if (child.getVisibility() != GONE) {
                used += child.getMeasuredHeight();
            }
        }
        boolean room = getMeasuredHeight() - used >= MIN_LIST_HEIGHT_DP * getResources().getDisplayMetrics().density;
        if (room != listRoom) {
            listRoom = room;
            if (list != null) {
                list.setVisibility(isListShown() ? VISIBLE : GONE);
                // A second measure pass, so the list's new visibility counts in this layout and
                // not only in the next one.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            if (listener != null) {
                // The listener gets the room answer alone; forceNoList plays no part in it.
                listener.onResult(room);
            }
        }
    }
}
