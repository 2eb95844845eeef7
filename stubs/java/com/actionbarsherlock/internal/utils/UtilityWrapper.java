/*
 * Stand-in for com.actionbarsherlock.internal.utils.UtilityWrapper, which the code calls but no
 * served ActionBarSherlock (4.4.0 here) ships. Only the members the program calls, each doing the
 * work on the running Android version.
 */
package com.actionbarsherlock.internal.utils;

import java.lang.reflect.Method;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

public class UtilityWrapper {

    private static final UtilityWrapper INSTANCE = new UtilityWrapper();

    public static UtilityWrapper getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    /** Dividers between a LinearLayout's children exist from Android 3.0 (API 11) on. */
    public void setLinearLayoutDividerDrawable(LinearLayout layout, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 11) {
            layout.setDividerDrawable(drawable);
        }
    }

    public void setLinearLayoutDividerPadding(LinearLayout layout, int padding) {
        if (Build.VERSION.SDK_INT >= 14) {
            layout.setDividerPadding(padding);
        }
    }

    /** Invokes the method; returns null when it cannot be invoked or throws. */
    public static Object safelyInvokeMethod(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
