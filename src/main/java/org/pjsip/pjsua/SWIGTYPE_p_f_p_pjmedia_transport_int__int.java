package org.pjsip.pjsua;

public class SWIGTYPE_p_f_p_pjmedia_transport_int__int {
    private final long swigCPtr;

    protected SWIGTYPE_p_f_p_pjmedia_transport_int__int(long cPtr, boolean futureUse) {
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_f_p_pjmedia_transport_int__int() {
        // Gives a handle whose address is 0, the same value that getCPtr(null) returns.
        this.swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_f_p_pjmedia_transport_int__int obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }
}
