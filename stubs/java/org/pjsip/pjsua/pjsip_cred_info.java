// Stand-in for pjsua's credential record (see pjsua.java): what the program sets on it.
package org.pjsip.pjsua;

public class pjsip_cred_info {
    pj_str_t realm, scheme, username, data;
    int data_type;

    public void setRealm(pj_str_t value) {
        realm = value;
    }

    public void setScheme(pj_str_t value) {
        scheme = value;
    }

    public void setUsername(pj_str_t value) {
        username = value;
    }

    public void setData_type(int value) {
        data_type = value;
    }

    public void setData(pj_str_t value) {
        data = value;
    }
}
