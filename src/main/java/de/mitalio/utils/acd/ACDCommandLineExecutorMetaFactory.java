/*
 * Chooses an executor factory from a terminal, the ncjsPath directory and the operating system.
 */
package de.mitalio.utils.acd;

import de.mitalio.utils.OSType;
import de.mitalio.utils.Terminal;

import java.nio.file.Path;

public interface ACDCommandLineExecutorMetaFactory
{
    public ACDCommandLineExecutorFactory createFor(Terminal terminal, Path ncjsPath, OSType os);
}
