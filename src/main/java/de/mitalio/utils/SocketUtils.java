package de.mitalio.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.Range;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SocketUtils {

    private static final String FALLBACK_LOCALHOST_NAME = "localhost";

    /**
     * Logger of this class.
     */
    public static final Logger                     LOGGER                  = LoggerFactory.getLogger(SocketUtils.class);

    /**
     * All ranges here are closed, so both endpoints are included.
     */
    public static final Range<Integer>             IANA_SYSTEM_PORT_RANGE  = Range.closed(1, 1023);

    public static final Range<Integer>             IANA_USER_PORT_RANGE    = Range.closed(1024, 49151);

    public static final Range<Integer>             IANA_DYNAMIC_PORT_RANGE = Range.closed(49152, 65535);

    /**
     * Includes 0, unlike the other ranges.
     */
    public static final Range<Integer>             IANA_VALID_PORT_RANGE   = Range.closed(0, 65535);

    private SocketUtils() {
        // forbidden
    }

    /**
     * Falls back to "localhost" if the local host name cannot be resolved.
     */
    private static String determineLocalhostNameUnchecked() {
        String hostname;
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (final UnknownHostException e) {
            // should not happen
            hostname = FALLBACK_LOCALHOST_NAME;
        }
        return hostname;
    }

    public static int getFirstFreePort() {
        // This becomes Range.open(0, 65535), so the ports tried are 1 to 65534.
        return getFirstFreePort(IANA_VALID_PORT_RANGE.lowerEndpoint());
    }

    public static int getFirstFreePort(final String hostname) {
        Preconditions.checkNotNull(hostname, "missing hostname");
        return getFirstFreePort(hostname, IANA_VALID_PORT_RANGE.lowerEndpoint());
    }

    /**
     * The range is open, so minPort itself is never tried: 8080 starts at 8081. A minPort of 65535
     * or more makes Range.open throw IllegalArgumentException.
     */
    public static int getFirstFreePort(final int minPort) {
        return getFirstFreePort(Range.open(minPort, IANA_VALID_PORT_RANGE.upperEndpoint()));
    }

    public static int getFirstFreePort(final String hostname, final int minPort) {
        Preconditions.checkNotNull(hostname, "missing hostname");
        return getFirstFreePort(hostname, Range.open(minPort, IANA_VALID_PORT_RANGE.upperEndpoint()));
    }

    public static int getFirstFreePort(final Range<Integer> portRange) {
        Preconditions.checkNotNull(portRange, "missing portRange");
        return getFirstFreePort(determineLocalhostNameUnchecked(), portRange);
    }

    public static int getFirstFreePort(final String hostname, final Range<Integer> portRange) {
        Preconditions.checkNotNull(hostname, "missing hostname");
        Preconditions.checkNotNull(portRange, "missing portRange");
        // Ports are probed one at a time in ascending order. A port reported free is not reserved
        // and can be taken before the caller binds it.
        final Set<Integer> ports = ContiguousSet.create(portRange, DiscreteDomain.integers());
        for (final Integer port : ports) {
            if (isPortAvailable(hostname, port)) {
                return port;
            }
        }
        // Also reached for a range with no integers in it, such as open(5, 6).
        throw new IllegalStateException("Found no free port in range " + portRange);
    }

    /**
     * check if the given port is available on localhost.
     * 
     * @param port
     *            the port to check for availability
     */
    public static boolean isPortAvailable(final int port) {
        // throws IllegalArgumentException if port out of range
        return isAvailable(new InetSocketAddress(determineLocalhostNameUnchecked(), port));
    }

    /**
     * check if the given port is available.
     * 
     * @param host
     *            any valid hostname on which the port shall be bound to
     * @param port
     *            the port to check for availability
     */
    public static boolean isPortAvailable(final String host, final int port) {
        // throws IllegalArgumentException if port out of range
        return isAvailable(new InetSocketAddress(host, port));
    }

    /**
     * check if the given port is available.
     * 
     * @param address
     *            the address (hostname & port) to check for availability
     */
    public static boolean isAvailable(final SocketAddress address) {
        // Both sockets are closed when this returns, so the probed address is released again.
        // Returns true only when the TCP server socket binds.
        try (ServerSocket server = new ServerSocket();) {
            try (DatagramSocket client = new DatagramSocket()) {
                client.setReuseAddress(true);
                client.bind(address);
                return false;
            } catch (final IOException clientException) {
                // Try binding to the specified host/port...
                try {
                    // Address reuse has to be set before bind to take effect.
                    server.setReuseAddress(true);
                    server.bind(address);
                    return true;
                } catch (final IOException serverException) {
                    return false;
                }
            }
        } catch (final IOException e) {
            // If a socket cannot be created, the port is reported as not available.
            LOGGER.warn("Failed to create a {} or {}", ServerSocket.class, DatagramSocket.class, e);
            return false;
        }
    }

    /**
     * check if given port is available on current host.
     * 
     * @param port
     *            port to check
     * @return true if given port is available, false otherwise
     * 
     * @deprecated use {@link #isPortAvailable(int)} instead
     */
    @Deprecated
    public static boolean checkPort(final int port) {
        // Same result as isPortAvailable(port).
        return isPortAvailable(port);
    }

    @Deprecated
    public static boolean isPortAvailableUnchecked(final int port) {
        // Same result as isPortAvailable(port).
        return isPortAvailable(port);
    }

}
