package de.mitalio.utils;

import com.google.common.base.Optional;

import java.nio.file.Path;

/**
 * OS Utility functions.
 */
@SuppressWarnings("UnusedDeclaration")
public interface IOSUtils {

    /**
     * Returns the currently used OS.
     *
     * @return which current OS.
     * @see OSType
     */
    OSType getCurrentOS();

    /**
     * Returns the user dir.
     *
     * @return user directory
     */
    Path getUserDirPath();

    /**
     * Retrieves the hostname of the local host.
     *
     * @return hostname if possible
     */
    Optional<String> determineHostname();

}
