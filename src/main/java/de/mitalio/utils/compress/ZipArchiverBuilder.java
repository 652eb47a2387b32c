/*
 * Sets compression and entry-name encoding, then builds a zip archiver.
 */
package de.mitalio.utils.compress;

import java.nio.charset.Charset;

/**
 * Builds a {@link ZipArchiver}.
 */
public interface ZipArchiverBuilder {

  ZipArchiverBuilder compress(boolean compress);

  ZipArchiverBuilder encoding(Charset encoding);

  ZipArchiver build();
}
