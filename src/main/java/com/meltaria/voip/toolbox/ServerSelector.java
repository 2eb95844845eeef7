/*
 * Races TCP connections to a list of servers and reports the fastest to connect. findClosestServer
 * starts a ConnectorThread and opens a connection to each of the first scount servers. It then
 * polls every 25 ms until the thread sets done when the preferred host answers, or until 5 seconds
 * pass, and returns the thread's winner. The static fields are shared with ConnectorThread and
 * PingTarget, so two searches must not run at once.
 */
package com.meltaria.voip.toolbox;

import java.io.IOException;
import java.util.LinkedList;

import com.meltaria.voip.utils.AppLog;

/**
 * The Class ServerSelector.
 */
public final class ServerSelector {

    /** The Constant tag. */
    static String tag = "Ping";

    /** The Constant port. */
    static int port = 22;

    /** The best time. */
    static long bestTime = 0;

    /** The done. */
    static boolean done = false;

    /** The preferred host. */
    static String preferredHost = "";

    /**
     * Finds the server that answers a connection first.
     * 
     * @param servers
     *            the servers to try, the last one is the preferred one
     * @param scount
     *            the number of servers to try
     * @return the winner address and its connection time, or an empty string
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws InterruptedException
     *             the interrupted exception
     */
    public static String findClosestServer(final String[] servers, final int scount) throws IOException,
            InterruptedException {
        // Start the connector thread
        final ConnectorThread thread = new ConnectorThread();
        thread.start();

        // Build the PingTarget objects
        final LinkedList targets = new LinkedList();
        int i;
        // done is static and stays true after a previous search, so it must be reset before the
        // connections start.
        done = false;

        for (i = 0; i < scount; i++) {

            // The last of the scount servers becomes preferredHost. A server that connected faster
            // before it answered can still be returned as the winner.
            if (i == (scount - 1)) {
                preferredHost = servers[i];
            }

            final PingTarget target = new PingTarget(servers[i]);
            targets.add(target);

            // Start a connection to the server
            thread.connect(target);
        }

        // Wait until the preferred server answered or the timeout is reached
        long then = System.currentTimeMillis();
        while (!done) {

            // The loop ends early only through done. If no server answers, done is set here once
            // more than 5000 ms have passed.
            Thread.sleep(25L);
            final long now = System.currentTimeMillis();
            if (now - then > 5000L) {
                done = true;
                AppLog.d(tag, "5 sec timeout reached before we find the closest serv");
            }

        }

        // Shutdown the connector thread
        thread.shutdown();
        // join waits until the thread has closed its selector, so winner is no longer changing
        // when it is read.
        thread.join();

        // winner is the address text and the time in milliseconds joined by "|", or "" when no
        // server connected in time.
        return thread.winner != null ? thread.winner : "";
    }
}
