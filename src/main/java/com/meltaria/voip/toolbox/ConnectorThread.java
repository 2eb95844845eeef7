/*
 * Times how fast each PingTarget accepts a TCP connection, using one selector thread and
 * non-blocking channels. ServerSelector calls connect for each target from its own thread. A
 * connection that completes at once is timed as zero; other channels are queued in pending and the
 * selector is woken so run registers them for OP_CONNECT. When run sees a connect finish, it
 * closes the channel and, under lock, records the fastest time in winner and
 * ServerSelector.bestTime. It sets ServerSelector.done when the preferred host answers. shutdown
 * sets stopped and wakes the selector so run closes it and returns.
 */
package com.meltaria.voip.toolbox;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;

import com.meltaria.voip.utils.AppLog;

/**
 * The Class ConnectorThread.
 */
final class ConnectorThread extends Thread {

    /** The selector. */
    Selector selector;

    /** The pending. */
    LinkedList pending;

    /** The winner. */
    String winner = null;

    /**
     * Indicates that the close request should be honored, causing the thread to
     * stop running and die
     */
    volatile boolean stopped = false;

    /** The lock. */
    String lock = "";

    /**
     * Instantiates a new connector thread.
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    ConnectorThread() throws IOException {
        // The selector is opened here, before start, so connect and shutdown can call wakeup even
        // before run begins.
        pending = new LinkedList();
        // Create the selector
        selector = Selector.open();
        // Name it, and we're done
        setName("Connector");
    }

    /**
     * Register pending.
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private void registerPending() throws IOException {
        // Move pending channels into the selector
        synchronized (pending) {
            // Called only from run, on the selector thread, because register can block while
            // another thread is inside select; connect therefore queues targets instead of
            // registering them itself.
            while (pending.size() > 0) {
                // Get the next pending PingTarget
                final PingTarget target = (PingTarget) pending.removeFirst();

                // The target is attached to the key so run can recover its address and start time
                // when the connect completes.
                try {
                    // Register the channel with the selector, indicating
                    // interest in connection completion and attaching the
                    // target object so that we can get the target back
                    // after the key is added to the selector's
                    // selected-key set
                    target.channel.register(selector, SelectionKey.OP_CONNECT, target);
                } catch (final IOException e) {
                    // Something went wrong, so close the channel and
                    // record the error
                    target.channel.close();
                    // A target whose registration failed keeps the error and is dropped, so it
                    // never takes part in the timing.
                    target.error = e;
                }
            }
        }
    }

    /**
     * Requests the thread to stop.
     */
    final void shutdown() {
        // stopped is volatile so run sees it after wakeup makes the blocked select return.
        stopped = true;
        selector.wakeup();
    }

    /** Connect a channel. */
    final void connect(final PingTarget target) {
        // Called on the caller's thread for each target. The channel is non-blocking, so connect
        // returns at once and usually reports false while the handshake goes on.
        SocketChannel channel = null;
        try {
            // Open the channel
            channel = SocketChannel.open();
            // Set it to non-blocking, initiate connect, and
            // then register it and the target address
            channel.configureBlocking(false);
            final boolean connected = channel.connect(target.address);
            // Record the fact that we've initiated the connection attempt,
            // which is used to compute the total time in the completion
            // handler
            target.channel = channel;
            // startTime is set right after the connect is issued; run subtracts it from the
            // completion time.
            target.startTime = System.currentTimeMillis();

            if (connected) {
                // Connection complete immediately

                // Indicate success and shutdown the channel
                target.endTime = target.startTime;
                channel.close();

                final long timeToConnect = target.endTime - target.startTime;
                AppLog.d(ServerSelector.tag, "cnx time: " + timeToConnect);
                // lock guards winner, ServerSelector.bestTime and ServerSelector.done, which both
                // this method and run update. winner is the socket address text, a "|" and the
                // milliseconds.
                synchronized (lock) {
                    if (winner == null) {
                        ServerSelector.bestTime = timeToConnect;
                        winner = target.address + "|" + Long.toString(ServerSelector.bestTime);
                        AppLog.d(ServerSelector.tag, "winner: " + winner);
                    }

                    // preferredHost is the last server passed to ServerSelector, matched as a
                    // substring of the address text. Setting done ends ServerSelector's wait loop.
                    if (!ServerSelector.preferredHost.equals("")
                            && target.address.toString().contains(ServerSelector.preferredHost)) {
                        ServerSelector.done = true;
                    }
                }
            } else {
                // Add it to the pending list and wake up the selector so
                // that it will process the channel
                synchronized (pending) {
                    // Only the queue is touched here; run registers the channel later through
                    // registerPending.
                    pending.add(target);
                }
                // wakeup makes a blocked select return at once, so the new channel is registered
                // without waiting for another event.
                selector.wakeup();
            }
        } catch (final IOException e) {
            // Something went wrong, so close the channel and
            // record the error
            if (channel != null) {
                try {
                    channel.close();
                } catch (final IOException k) {
                }
            }
            // The target keeps the error and is never timed or chosen as winner.
            target.error = e;
        }
    }

    /** Processes connection completions until shutdown() is called. */
    @Override
    public final void run() {
        while (true) {
            // Loop until shutdown() is called
            try {
                // select blocks until a connect completes or wakeup is called. A result of 0 means
                // a wakeup, and then only pending registration and the stop check run.
                if (selector.select() > 0) {
                    // We have at least one key ready

                    // Walk through the ready keys collection and process
                    // connection
                    // requests.
                    final Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                    // Each key is removed from the selected set while it is handled, because the
                    // selector never clears that set itself.
                    while (it.hasNext()) {
                        // Get the next ready key from the iteration
                        final SelectionKey key = it.next();
                        // Remove the current entry
                        it.remove();
                        // Get channel and target objects
                        final PingTarget target = (PingTarget) key.attachment();
                        final SocketChannel channel = (SocketChannel) key.channel();
                        AppLog.d(ServerSelector.tag, "serv: " + target.address);
                        // finishConnect throws when the connection was refused or failed, sending
                        // the target to the catch below.
                        try {
                            // Finish connecting. If we were notified of
                            // a connection then we know that this call
                            // will succeed, so we can proceed with
                            // normal processing:
                            if (channel.finishConnect()) {

                                AppLog.d(ServerSelector.tag, "finishConnect");

                                // Connection is complete, de-register from the
                                // selector
                                key.cancel();

                                // Indicate success and shutdown the channel
                                target.endTime = System.currentTimeMillis();
                                // Only the time to connect matters, so the socket is closed as
                                // soon as it opens; closing it also cancels its key.
                                channel.close();
                                // The time is the end time minus the startTime set in connect, in
                                // milliseconds, e.g. 1030 - 1000 gives 30.
                                final long timeToConnect = target.endTime - target.startTime;
                                AppLog.d(ServerSelector.tag, "new time: " + timeToConnect);
                                synchronized (lock) {
                                    // The first completion becomes the winner. A later one
                                    // replaces it only when strictly faster, so on a tie the
                                    // earlier server stays.
                                    if (winner == null) {
                                        ServerSelector.bestTime = timeToConnect;
                                        winner = target.address + "|" + Long.toString(ServerSelector.bestTime);
                                        AppLog.d(ServerSelector.tag, "winner: " + winner);
                                    } else if (timeToConnect < ServerSelector.bestTime) {
                                        // take fastest server
                                        ServerSelector.bestTime = timeToConnect;
                                        winner = target.address + "|" + Long.toString(ServerSelector.bestTime);
                                        AppLog.d(ServerSelector.tag, "winner: " + winner);
                                    }

                                    if (!ServerSelector.preferredHost.equals("")
                                            && target.address.toString().contains(ServerSelector.preferredHost)) {
                                        ServerSelector.done = true;
                                    }
                                }
                            }
                        } catch (final IOException e) {
                            // Close the channel, record the error
                            channel.close();
                            // A failed connect leaves its error on the target and never changes
                            // the winner.
                            target.error = e;
                        }
                    }
                }

                // Register any channels that are now pending
                registerPending();
                // We only leave the loop when we've been
                // requested to stop running and die
                if (stopped) {
                    // We're shutting down, so get rid of the selector
                    selector.close();
                    // stopped is checked only after select returns, which is why shutdown must
                    // also wake the selector. Closing the selector deregisters any channels still
                    // waiting to connect.
                    return;
                }
            } catch (final IOException e) {
                // something went wrong, keep looping
            }
        }
    }
}
