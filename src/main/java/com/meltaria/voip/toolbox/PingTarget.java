/*
 * Holds one server in ServerSelector's connection race. It keeps the address resolved on
 * ServerSelector.port, the channel and the start and end times set by ConnectorThread, and any
 * error from resolving or connecting. If the name cannot be resolved, address stays null and error
 * is set.
 */
package com.meltaria.voip.toolbox;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * The Class PingTarget.
 */
final class PingTarget {

    /** The address. */
    InetSocketAddress address;

    /** The error. */
    Exception error;

    /** The start time. */
    long startTime;

    /** The end time. */
    long endTime = 0;

    /** The channel. */
    SocketChannel channel;

    /**
     * Instantiates a new ping target.
     * 
     * @param dest
     *            the dest
     */
    PingTarget(final String dest) {
        try {
            address = new InetSocketAddress(InetAddress.getByName(dest), ServerSelector.port);
        } catch (final IOException e) {
            // record error
            error = e;
        }
    }
}
