/*
 * Uploads one or more paths somewhere; closing releases the resources used for the uploads.
 */
package de.mitalio.updater.application.main.sendback;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;

public interface SendBackStrategy extends Closeable {

	boolean sendBack(final Path file, final Path... files) throws IOException;
}
