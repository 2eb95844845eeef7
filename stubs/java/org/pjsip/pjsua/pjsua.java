// Stand-in for the Java face of the native SIP engine pjsua (its SWIG wrapper and native library are
// not in the tree): only the members the program calls. It keeps the accounts added and the calls
// placed in memory and reports each call's states to the callback object; no audio, no network.
package org.pjsip.pjsua;

import java.util.LinkedHashMap;
import java.util.Map;

public class pjsua {
    private static final int PJ_EINVALIDOP = 70013;
    private static final int PJ_ENOTFOUND = 70006;

    private static boolean created;
    private static Callback callback;
    private static int nextAccount;
    private static int nextCall;
    private static final Map<Integer, pjsua_acc_config> accounts = new LinkedHashMap<Integer, pjsua_acc_config>();
    private static final Map<Integer, pjsua_call_info> calls = new LinkedHashMap<Integer, pjsua_call_info>();

    public static synchronized int create() {
        created = true;
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static synchronized int start() {
        return created ? pjsuaConstants.PJ_SUCCESS : PJ_EINVALIDOP;
    }

    /** Drops every account and call, as the native library does when it shuts down. */
    public static synchronized int destroy() {
        created = false;
        accounts.clear();
        calls.clear();
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static synchronized void setCallbackObject(Callback cb) {
        callback = cb;
    }

    public static pj_str_t pj_str_copy(String text) {
        return new pj_str_t(text);
    }

    public static void acc_config_default(pjsua_acc_config cfg) {
        cfg.reg_timeout = 300;
        cfg.cred_count = 0;
    }

    /**
     * Only keeps the account: nothing registers with a server, unlike the library, which sends a
     * REGISTER when a registrar address is set.
     */
    public static synchronized int acc_add(pjsua_acc_config cfg, int is_default, int[] p_acc_id) {
        if (!created || cfg.id == null || !cfg.id.getPtr().matches("^(.*<)?sips?:[^>]+>?$")) {
            return PJ_EINVALIDOP;
        }
        final int id = nextAccount++;
        accounts.put(id, cfg);
        if (p_acc_id != null) {
            p_acc_id[0] = id;
        }
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static synchronized int acc_del(int acc_id) {
        return accounts.remove(acc_id) == null ? PJ_ENOTFOUND : pjsuaConstants.PJ_SUCCESS;
    }

    /**
     * Places the call: it is kept with the account's address and the target, reported as
     * calling and then as answered (there is no far end to refuse it).
     */
    public static int call_make_call(int acc_id, pj_str_t dst_uri, long options, byte[] user_data,
            SWIGTYPE_p_pjsua_msg_data msg_data, int[] p_call_id) {
        final pjsua_call_info info = new pjsua_call_info();
        synchronized (pjsua.class) {
            final pjsua_acc_config acc = accounts.get(acc_id);
            if (acc == null) {
                return PJ_ENOTFOUND;
            }
            if (dst_uri == null || !dst_uri.getPtr().matches("^sips?:[^@\\s#]+@[^\\s]+$")) {
                return PJ_EINVALIDOP;
            }
            info.id = nextCall++;
            info.acc_id = acc_id;
            info.local_info = acc.id;
            info.remote_info = dst_uri;
            calls.put(info.id, info);
        }
        if (p_call_id != null) {
            p_call_id[0] = info.id;
        }
        // Reports the call as answered at once, before returning, and never as disconnected; with
        // the library, the confirmed state comes only after the far end answers, later and from
        // its own event handling.
        report(info, pjsip_inv_state.PJSIP_INV_STATE_CALLING);
        report(info, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        return pjsuaConstants.PJ_SUCCESS;
    }

    public static synchronized int call_get_info(int call_id, pjsua_call_info info) {
        final pjsua_call_info call = calls.get(call_id);
        if (call == null) {
            return PJ_ENOTFOUND;
        }
        info.id = call.id;
        info.acc_id = call.acc_id;
        info.local_info = call.local_info;
        info.remote_info = call.remote_info;
        info.state = call.state;
        return pjsuaConstants.PJ_SUCCESS;
    }

    private static void report(pjsua_call_info info, pjsip_inv_state state) {
        final Callback cb;
        synchronized (pjsua.class) {
            info.state = state;
            cb = callback;
        }
        if (cb != null) {
            cb.on_call_state(info.id, new pjsip_event());
        }
    }
}
