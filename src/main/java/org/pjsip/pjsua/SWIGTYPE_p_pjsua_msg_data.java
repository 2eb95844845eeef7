package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsua_msg_data {
    private final long swigCPtr;

    protected SWIGTYPE_p_pjsua_msg_data(long cPtr, boolean futureUse) {
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_pjsua_msg_data() {
        this.swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_pjsua_msg_data obj) {
        // Returns 0 for a null argument.
        return obj == null ? 0 : obj.swigCPtr;
    }
}
