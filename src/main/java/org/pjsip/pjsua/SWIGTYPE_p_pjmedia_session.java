package org.pjsip.pjsua;

public class SWIGTYPE_p_pjmedia_session {
    private final long swigCPtr;

    protected SWIGTYPE_p_pjmedia_session(long cPtr, boolean futureUse) {
        this.swigCPtr = cPtr;
    }

    protected SWIGTYPE_p_pjmedia_session() {
        this.swigCPtr = 0;
    }

    protected static long getCPtr(SWIGTYPE_p_pjmedia_session obj) {
        // A null input gives address 0, not an exception.
        return obj == null ? 0 : obj.swigCPtr;
    }
}
