package com.meltaria.voip.ui.account;

import com.meltaria.voip.utils.AppLog;
import com.meltaria.voip.utils.CallhandlerLoadListener;
import com.meltaria.voip.utils.CallhandlerPlugin;

import java.util.concurrent.Semaphore;

/**
 * Signals OutgoingAccountLoader's waiting constructor once the plugin reports it has loaded.
 */
final class LoadReleaseListener implements CallhandlerLoadListener {

    /** The account whose plugin is being loaded. */
    final OutgoingAccountLoader loader;

    /**
     * Semaphore that will be released upon completion.
     * The constructor expects this semaphore to be acquired.
     */
    private final Semaphore loadedSignal;

    LoadReleaseListener(final OutgoingAccountLoader loader,
            final Semaphore loadedSignal) {
        super();
        this.loader = loader;
        /* this task expects the loadedSignal to be acquired
         * (it will be released when the operation is completed).
         */
        this.loadedSignal = loadedSignal;
    }

    @Override
    public final void onLoad(final CallhandlerPlugin ps) {
        AppLog.debug("OutgoingAccountsLoader", "Callhandler loaded");
        // Each onLoad adds one permit; a call after the waiter's timeout leaves an unused permit
        // on a semaphore no one waits on any more.
        loadedSignal.release();
    }
}
