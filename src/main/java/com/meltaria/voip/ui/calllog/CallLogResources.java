/*
 * Holds what call-log code reads together: the given CallLogSource, the context's Resources and
 * the context's ThemeHelper instance, all fixed once at construction.
 */
package com.meltaria.voip.ui.calllog;

import android.content.Context;
import android.content.res.Resources;

import com.meltaria.voip.utils.ThemeHelper;

final class CallLogResources {
    final Resources resources;
    final CallLogSource source;
    final ThemeHelper manager;
    
    public CallLogResources(CallLogSource paramCallLogSource, Context paramContext) {
        this.source = paramCallLogSource;
        this.resources = paramContext.getResources();
        this.manager = ThemeHelper.getInstance(paramContext);
    }
}
