package org.pjsip.pjsua;

public class SWIGTYPE_p_pjmedia_zrtp_use {
    private final long swigCPtr;

    protected SWIGTYPE_p_pjmedia_zrtp_use(long cPtr, boolean futureUse) {
        // Only cPtr is kept, and the flag has no effect.
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_pjmedia_zrtp_use() {
        this.swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_pjmedia_zrtp_use obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }
}
