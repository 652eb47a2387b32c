/*
 * A singleton that maps the operating system to an executor factory: Windows gets the batch-script
 * variant, and Linux and macOS share the shell-script variant.
 */
package de.mitalio.utils.acd;

import static com.google.common.base.Preconditions.checkNotNull;

import de.mitalio.utils.OSType;
import de.mitalio.utils.Terminal;

import java.nio.file.Path;

public enum DefaultACDCommandLineExecutorMetaFactory implements ACDCommandLineExecutorMetaFactory
{
    INSTANCE;

    @Override
    public ACDCommandLineExecutorFactory createFor(Terminal terminal, Path ncjsPath, OSType os)
    {
        // All three arguments are checked before the switch, so an unsupported OS with a null
        // terminal still fails on the null.
        checkNotNull(os, "missing os");
        checkNotNull(terminal, "missing terminal");
        checkNotNull(ncjsPath, "missing ncjsPath");
        
        switch (os)
        {
            case WINDOWS:
                return new WinACDCommandLineExecutorFactory(terminal, ncjsPath);
            case LINUX:
            case MACOSX:
                return new UnixACDCommandLineExecutorFactory(terminal, ncjsPath);
            // Any other OSType value ends here, so a new platform needs its own case.
            default:
                throw new UnsupportedOperationException("unsupported os: " + os);
        }
    }
}
