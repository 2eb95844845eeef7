/*
 * Holds what the account list needs to show one outgoing account: its SipProfile, read-only flag,
 * text colour, plugin-bound flag and, for plugin accounts, the CallhandlerPlugin. One constructor
 * fills these from a stored profile and its CallhandlerSettings. The other builds a profile for a
 * named plugin, starts the plugin load with a LoadReleaseListener and blocks the calling thread
 * for up to three seconds on a semaphore that the listener releases. The owning
 * OutgoingAccountsLoader supplies the Context and the default label used for plugin accounts.
 */
package com.meltaria.voip.ui.account;

import com.meltaria.voip.api.SipProfile;
import com.meltaria.voip.data.SipAccountNames;
import com.meltaria.voip.utils.AppLog;
import com.meltaria.voip.utils.CallhandlerPlugin;
import com.meltaria.voip.utils.CallhandlerSettings;
import com.meltaria.voip.utils.CallhandlerSettingsLookup;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

final class OutgoingAccountLoader {
    /** Profile describing this outgoing account. */
    final SipProfile profile;
    /** The loader this account belongs to. */
    final OutgoingAccountsLoader owner;
    /** Whether the account is read-only */
    final boolean readOnly;
    /** The text color for this account. */
    final int textColor;
    /** The plugin associated to this account, if any. */
    final CallhandlerPlugin callhandler;
    /** true if the plugin service is bound. */
    final boolean pluginBound;

    public OutgoingAccountLoader(final OutgoingAccountsLoader service,
            final SipProfile acc, final boolean readOnly) {
        this.owner = service;
        this.profile = acc;
        this.readOnly = readOnly;

        CallhandlerSettings cs = CallhandlerSettingsLookup.forAccount(service.getContext(), acc.id);
        this.textColor = cs.color;
        this.pluginBound = cs.pluginBound;
        // No plugin object exists for a stored profile, so callhandler stays null on this path.
        this.callhandler = null;
    }

    public OutgoingAccountLoader(final OutgoingAccountsLoader service,
            String profileName, boolean readOnly) {
        this.owner = service;
        this.profile = new SipProfile();

        profile.id = CallhandlerPlugin
                .getAccountIdForPlugin(service.getContext(), profileName);
        profile.wizard = "EXPERT";

        CallhandlerPlugin cs = new CallhandlerPlugin(
                service.getContext());
        // With zero permits, tryAcquire waits until LoadReleaseListener.onLoad releases one; if
        // onLoad runs first, the permit is kept and tryAcquire returns at once.
        final Semaphore loadRelease = new Semaphore(0);
        boolean isBinded = true;
        String accountLabel = owner.defaultLabel;
        if (!owner.keepDefaultLabel) {
            accountLabel = SipAccountNames.getDisplayName(
                    service.getContext(), profile.id, owner.defaultLabel);
        }

        cs.loadFrom(profile.id, accountLabel, new LoadReleaseListener(this, loadRelease));

        // wait a limited time for the plugin to report it is loaded
        try {
            if (!loadRelease.tryAcquire(3, TimeUnit.SECONDS)) {
                // isBinded only drives the error log below; the label, icon and fields are taken
                // from the plugin either way.
                isBinded = false;
            }
        } catch (InterruptedException e) {
            AppLog.error("OutgoingAccountsLoader"
                    , "Not possible to bind callhandler plugin");
            isBinded = false;
        }

        if (!isBinded) {
            AppLog.error("OutgoingAccountsLoader"
                    , "Unreachable callhandler plugin " + profileName);
        }
        profile.displayName = cs.getLabel();
        profile.icon = cs.getIcon();

        this.readOnly = readOnly;
        this.textColor = service.getContext().getResources()
                .getColor(android.R.color.white);
        this.pluginBound = true;
        this.callhandler = cs;
    }

}
