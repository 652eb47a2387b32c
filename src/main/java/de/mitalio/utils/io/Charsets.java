/*
 * Guesses the character encoding of a regular file by feeding its bytes to juniversalchardet's
 * UniversalDetector. When the detector names no charset, the JVM default charset is returned
 * instead.
 */
package de.mitalio.utils.io;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.mozilla.universalchardet.UniversalDetector;

public final class Charsets {

    private Charsets() {
    }

    public static final Charset detectFileCharset(final Path file) throws IOException {
        Preconditions.checkNotNull(file, "missing file for charsetdetection");
        // Path and file type are checked first, so a missing path fails with NoSuchFileException
        // and a directory fails with a plain IOException before any stream opens.
        if (!Files.exists(file)) {
            throw new NoSuchFileException(file.toString());
        }
        if (!Files.isRegularFile(file)) {
            throw new IOException(file + " is not a regular file");
        }

        final UniversalDetector detector = new UniversalDetector(null);
        try (final InputStream in = Files.newInputStream(file)) {
            byte[] buf = new byte[4096];
            int nread;
            // Reading stops at end of stream or once the detector is done, so a large file need
            // not be read to the end.
            while ((nread = in.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
        }
        detector.dataEnd();
        final String encoding = detector.getDetectedCharset();
        detector.reset(); // for reuse
        if (encoding != null) {
            return Charset.forName(encoding);
        }

        return Charset.defaultCharset();
    }
}
