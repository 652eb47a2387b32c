package de.mitalio.utils.compress;

/**
 * Creates the builders for zip archivers and unarchivers.
 */
public interface ZipCompressFactory {

  ZipArchiverBuilder createZipArchiver();

  ZipUnArchiverBuilder createZipUnArchiver();
}
