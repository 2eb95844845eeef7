// Stand-in for pjsua's call record (see pjsua.java): filled by pjsua.call_get_info.
package org.pjsip.pjsua;

/**
 * Fields start at id -1 and state NULL until the package fills them.
 */
public class pjsua_call_info {
    int id = -1;
    int acc_id = -1;
    pj_str_t local_info = new pj_str_t("");
    pj_str_t remote_info = new pj_str_t("");
    pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;

    public int getId() {
        return id;
    }

    public int getAcc_id() {
        return acc_id;
    }

    public pj_str_t getLocal_info() {
        return local_info;
    }

    public pj_str_t getRemote_info() {
        return remote_info;
    }

    public pjsip_inv_state getState() {
        return state;
    }
}
