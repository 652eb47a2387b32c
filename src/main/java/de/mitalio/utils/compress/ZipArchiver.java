package de.mitalio.utils.compress;

/**
 * An {@link Archiver} writing zip archives.
 */
public interface ZipArchiver extends Archiver {
}
