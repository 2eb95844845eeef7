/*
 * Theme hook for views in which every instance method does nothing or returns null. getInstance
 * always returns the same single object, whatever context it is given.
 */
package com.meltaria.voip.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Applies a theme's named drawables, margins and colours to the screens. The program ships no
 * theme, so this is the helper of "no theme": it has no theme package and no theme resources, and
 * leaves every view as its layout made it.
 */
public final class ThemeHelper {

    /**
     * A single shared instance. It holds no state, so sharing it across contexts changes nothing.
     */
    private static final ThemeHelper NO_THEME = new ThemeHelper();

    /** The theme package's resources; null, no theme is loaded. */
    public final Resources resources = null;
    /** The theme package; null, no theme is loaded. */
    public final PackageInfo context = null;

    private ThemeHelper() {
    }

    public static ThemeHelper getInstance(Context context) {
        return NO_THEME;
    }

    /** Tinting belongs to themes, so it is never supported here. */
    public static boolean isSupported() {
        return false;
    }

    public static void applyTint(Drawable drawable) {
    }

    public void applyBackground(View view, String name) {
    }

    public void applyItemBackground(View view, String name) {
    }

    public void applyMargin(View view, String name) {
    }

    public void applyIcon(ImageView view, String name) {
    }

    /** The theme's drawable of that name: none without a theme. */
    public Drawable getDrawable(String name) {
        // Callers receive null and must keep the drawable their layout already set.
        return null;
    }

    /** The theme's integer of that name: none without a theme. */
    public Integer getInteger(String name) {
        // Returns null rather than 0, so callers can tell "no value" apart from a setting of zero.
        return null;
    }
}
