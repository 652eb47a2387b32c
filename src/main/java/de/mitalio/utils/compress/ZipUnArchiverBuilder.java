package de.mitalio.utils.compress;

/**
 * Builds an {@link UnArchiver} for zip archives.
 */
public interface ZipUnArchiverBuilder {

  UnArchiver build();
}
