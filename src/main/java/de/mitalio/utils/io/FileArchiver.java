/*
 * Contract for collecting file paths and writing them as one archive to a target path with a given
 * suffix.
 */
package de.mitalio.utils.io;

import java.io.IOException;
import java.nio.file.Path;

public interface FileArchiver {

    void addAll(final Iterable<? extends Path> files);

    void add(final Path f);

    void write(final Path out) throws IOException;

    String fileSuffix();
}
