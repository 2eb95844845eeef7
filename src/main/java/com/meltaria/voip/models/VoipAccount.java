/*
 * Wraps a PJSUA account config, preset to library defaults on construction, with the account's
 * PJSUA id.
 */
package com.meltaria.voip.models;

import com.meltaria.voip.toolbox.TLog;

import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_acc_config;

public class VoipAccount {
    private static final String LOGTAG = "VoipAccount";
    public pjsua_acc_config config;
    
    // Id of the account in PJSIP/PJSUA
    public Integer id;
    
    public VoipAccount() {
        TLog.d(LOGTAG, "VoipAccount()");
        TLog.d(LOGTAG, "creating");
        config = new pjsua_acc_config();
        TLog.d(LOGTAG, "created");
        TLog.d(LOGTAG, "default cfg");
        // Loads PJSUA's default account settings into the new config before any caller edits it.
        pjsua.acc_config_default(config);
        TLog.d(LOGTAG, "ends");
    }
}
