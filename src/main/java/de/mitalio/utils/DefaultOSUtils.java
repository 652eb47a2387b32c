package de.mitalio.utils;

import com.google.common.base.Optional;

import java.nio.file.Path;

/**
 * {@inheritDoc} 
 * 
 * This is just a proxy to utils
 */
@SuppressWarnings("UnusedDeclaration") // may be used from outside package
public class DefaultOSUtils implements IOSUtils {

    /**
     * Returns the currently used OS.
     * 
     * @return which current OS.
     * @see OSType
     */
    @Override
    public OSType getCurrentOS() {
        // Each method only forwards to the static OSUtils, so instances carry no state and can
        // stand in wherever an IOSUtils is expected.
        return OSUtils.getCurrentOS();
    }

    /**
     * Returns the user dir.
     * 
     * @return user directory
     */
    @Override
    public Path getUserDirPath() {
        return OSUtils.getUserDirPath();
    }

    /**
     * Retrieves the hostname of the local host.
     * 
     * @return hostname if possible
     */
    @Override
    public Optional<String> determineHostname() {
        return OSUtils.determineHostname();
    }
}
