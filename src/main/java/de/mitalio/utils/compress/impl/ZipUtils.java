package de.mitalio.utils.compress.impl;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static de.mitalio.utils.nio.Files.deleteAnyway;
import static de.mitalio.utils.nio.Files.listFilesInOSIndependentOrder;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import de.mitalio.utils.compress.ZipArchiverBuilder;
import de.mitalio.utils.compress.ZipUnArchiverBuilder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to support the zip or unzip of files.
 * 
 * @deprecated Rather use the {@link DefaultZipCompressFactory} and use the mechanisms supplied there!
 */
@Deprecated
public final class ZipUtils {

  /**
   * One shared factory; every call builds a fresh archiver or unarchiver from it.
   */
  private static final DefaultZipCompressFactory COMPRESS_FACTORY = DefaultZipCompressFactory.INSTANCE;
  
  /** The file suffix for zip files. */
  public static final String ZIP_FILESUFFIX = ".zip";

  private static final String URI_PATH_SEPARATOR = "/";

  /** Logger. */
  private static final Logger LOGGER = LoggerFactory.getLogger(ZipUtils.class);


  private ZipUtils() {
  }

  @VisibleForTesting
  static final URI createZipFSURI(final Path targetZipFile) throws MalformedURLException, URISyntaxException {
    checkNotNull(targetZipFile, "missing targetZipFile");
    // Platform separators become '/' so the path fits a URI. On Windows, C:\data\a.zip becomes
    // C:/data/a.zip, a leading '/' is added and the result is jar:file:/C:/data/a.zip. A Unix path
    // like /tmp/a.zip already starts with '/', so nothing is added.
    String path = targetZipFile.toAbsolutePath().toString().replaceAll(Pattern.quote(targetZipFile.getFileSystem().getSeparator()), URI_PATH_SEPARATOR);
    String pathPrefix = (path.length() > 0 && !path.startsWith(URI_PATH_SEPARATOR)) ? URI_PATH_SEPARATOR : "";
    return new URI("jar", new URL("file", "", pathPrefix + path).toString(), null);
  }

  /**
   * Returns false instead of throwing when extraction fails with an IOException, including a
   * missing archive or output directory. Null arguments still throw.
   */
  public static boolean unzipFileUnchecked(final Path zipArchive, final Path outputDir) {
    checkNotNull(zipArchive, "missing zip archive");
    checkNotNull(outputDir, "missing output dir");
    try {
      unzipFile(zipArchive, outputDir);
      return true;
    } catch (final IOException e) {
      return false;
    }
  }

  /**
   * Will extract the zip file into the outputDir.
   * 
   * @param zipArchive the zip archive that should extracted. Must exist otherwise a {@link NoSuchFileException} will be
   * thrown
   * @param outputDir the target directory the zip archive should be extracted to. Must exist otherwise a
   * {@link NoSuchFileException} will be thrown; if outputDir is not a directory an {@link IOException} will be thrown
   * @throws IOException if extraction failed
   */
  public static void unzipFile(final Path zipArchive, final Path outputDir) throws IOException {
    checkNotNull(zipArchive, "missing zip archive");
    checkNotNull(outputDir, "missing output dir");

    // The checks run in this order: archive exists, output dir exists, output dir is a directory.
    // Each failure raises the exception the Javadoc documents.
    if (!Files.exists(zipArchive)) {
      throw new NoSuchFileException(zipArchive.toString());
    }

    if (!Files.exists(outputDir)) {
      throw new NoSuchFileException(outputDir.toString());
    }

    if (!Files.isDirectory(outputDir)) {
      throw new IOException("Expected " + outputDir + " to be a directory");
    }
    
    final ZipUnArchiverBuilder archiver = COMPRESS_FACTORY.createZipUnArchiver();
    archiver.build().unarchive(zipArchive, outputDir);
  }

  /**
   * Zips all the given files to the target file.
   * 
   * @param contentFiles the files that should be zipped
   * @param zipFile the zip file, an existing one is deleted first
   * @throws IOException if zip was not successfully created
   */
  public static void zipIt(final Path[] contentFiles, final Path zipFile) throws IOException, FileAlreadyExistsException {
    // alwaysTrue puts every given file into the archive.
    zipIt(contentFiles, zipFile, Predicates.<Path> alwaysTrue());
  }
  /**
   * Zips all the given files to the target file.
   * 
   * @param contentFiles the files that should be zipped
   * @param zipFile the zip file, an existing one is deleted first
   * @param include to control which files should be part of the zip archive.
   * @throws IOException if zip was not successfully created
   */
  public static void zipIt(final Path[] contentFiles, final Path zipFile, @Nullable final Predicate<Path> include)
      throws IOException, FileAlreadyExistsException {
    checkNotNull(contentFiles, "missing content files");
    checkNotNull(zipFile, "missing zip file");

    // Delete 'old' file first
    deleteAnyway(zipFile);
    LOGGER.info("creating zip archive='{}' from files='{}'", zipFile.toString(), Arrays.deepToString(contentFiles));
    final ZipArchiverBuilder archiver = COMPRESS_FACTORY.createZipArchiver();
    archiver.build().archive(contentFiles, zipFile, include);
  }

  /**
   * Zip the file or directory {@code source} to the target file.
   * 
   * @param source the file or directory that should be zipped
   * @param zipFile the target zip file, an existing one is deleted first
   * @throws IOException if zip was not successfully created
   */
  public static void zipIt(final Path source, final Path zipFile) throws IOException {
    zipIt(source, zipFile, Predicates.<Path> alwaysTrue());
  }

  /**
   * Zip to content of source directory.
   * 
   * @param source a directory whose content should be zipped
   * @param zipFile the zip file will be targeted to this file
   * @param include to control which files should be part of the zip archive.
   * @throws IOException if zip was not successfully created
   */
  public static void zipBelowActualDir(final Path source, final Path zipFile, @Nullable final Predicate<Path> include) throws IOException {
    // The directory check runs first, and isDirectory is false for a missing path, so a missing
    // source fails with the "must be a directory" message.
    checkArgument(Files.isDirectory(source), "%s must be a directory", source);
    checkArgument(Files.exists(source), "%s must exist", source);

    // include filters the listed children and is passed on again to filter the archiving.
    final List<Path> children = listFilesInOSIndependentOrder(source, include);
    zipIt(children.toArray(new Path[children.size()]), zipFile, include);
  }

  /**
   * Zip to file or just dir with its content.
   * 
   * @param source the file or directory that should be zipped
   * @param zipFile the zip file will be targeted to this file
   * @param include to control which files should be part of the zip archive.
   * @throws IOException if zip was not successfully created
   */
  public static void zipIt(final Path source, final Path zipFile, @Nullable final Predicate<Path> include) throws IOException {
    // A directory source is passed as a single entry. zipBelowActualDir, by contrast, archives
    // only the directory's children.
    zipIt(new Path[] { source }, zipFile, include);
  }
}
