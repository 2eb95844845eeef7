// Part of the Android host stand-in (robolectric.properties names it): like Android for an app
// whose target SDK is below 21, it lets an implicit service intent through; Robolectric refuses
// one whatever the target.
package com.meltaria.voip.host;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        // From target 21 the check throws IllegalArgumentException, as on a device.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
            super.validateServiceIntent(service);
        }
    }
}
