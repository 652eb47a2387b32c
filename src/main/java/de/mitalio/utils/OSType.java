package de.mitalio.utils;

/**
 * Defines the available OS implementations.
 */
public enum OSType {
    /**
     * WINDOWS.
     */
    WINDOWS(false),

    /**
     * Mac OSX.
     */
    MACOSX(true),

    /**
     * LINUX.
     */
    LINUX(true);

    /**
     * Set only by the constructor and never changed afterwards.
     */
    private boolean isUnix;

    /**
     * Constructor.
     * 
     * @param isUnix public information whether UNIX
     */
    private OSType(final boolean isUnix) {
        this.isUnix = isUnix;
    }

    /**
     * Returns whether the OS type is a Unix OS.
     * 
     * @return <code>true</code> if UNIX compatible OS; possible interesting for file separator, ...
     */
    public boolean isUnix() {
        // True for MACOSX and LINUX, false only for WINDOWS.
        return isUnix;
    }

    /**
     * Returns whether the OS type is a Mac OSX.
     * 
     * @return <code>true</code> if Mac OSX is used; possible interesting for file separator, ...
     */
    public boolean isMacOSX() {
        // Enum constants are singletons, so equals here is an identity comparison.
        return equals(MACOSX);
    }

    /**
     * Returns whether the OS type is a Windows OS.
     * 
     * @return <code>true</code> if Windows is used; possible interesting for file separator, ...
     */
    public boolean isWindows() {
        return equals(WINDOWS);
    }

    /**
     * Returns whether the OS type is a Linux variant.
     * 
     * @return <code>true</code> if LINUX is used; possible interesting for file separator, ...
     */
    public boolean isLinux() {
        return equals(LINUX);
    }
}
