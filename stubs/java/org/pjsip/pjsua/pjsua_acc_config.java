// Stand-in for pjsua's account settings (see pjsua.java): what the program sets on an account.
package org.pjsip.pjsua;

public class pjsua_acc_config {
    pj_str_t id;
    pj_str_t reg_uri;
    long reg_timeout;
    long cred_count;
    final pjsip_cred_info cred_info = new pjsip_cred_info();

    public void setId(pj_str_t value) {
        id = value;
    }

    public void setReg_uri(pj_str_t value) {
        reg_uri = value;
    }

    public void setReg_timeout(long value) {
        reg_timeout = value;
    }

    public void setCred_count(long value) {
        cred_count = value;
    }

    /** The first of the account's credentials. */
    public pjsip_cred_info getCred_info() {
        return cred_info;
    }
}
