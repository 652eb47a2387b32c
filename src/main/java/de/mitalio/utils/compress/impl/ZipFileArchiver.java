/*
 * Collects paths to pack and writes them into one zip archive with a ZipArchiver. When an
 * encrypter is set, the archive is also encrypted in place. The path list only grows through add
 * and addAll and is never cleared here, so a second write packs every path added so far. An
 * encrypter, when set, is also reflected in fileSuffix.
 */
package de.mitalio.utils.compress.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.mitalio.utils.compress.ZipArchiver;
import de.mitalio.utils.io.FileArchiver;
import de.mitalio.utils.io.FileEncryptionFunction;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZipFileArchiver implements FileArchiver {

  private static final Logger LOGGER = LoggerFactory.getLogger(ZipFileArchiver.class);
  /**
   * Shared by every instance that is not given its own archiver, and built with compression
   * switched on.
   */
  private static final ZipArchiver DEFAULT_ARCHIVER = DefaultZipCompressFactory.INSTANCE.createZipArchiver().compress(true).build();

  /** An encrypter, if null the file will not be encrypted. */
  @Nullable
  private final FileEncryptionFunction encrypter;
  private final ZipArchiver archiver;
  /**
   * An ArrayList, so paths keep the order they were added in, and duplicates are kept.
   */
  private final Collection<Path> files = Lists.newArrayList();

  public ZipFileArchiver() {
    this(DEFAULT_ARCHIVER, null);
  }

  public ZipFileArchiver(final ZipArchiver archiver) {
    this(checkNotNull(archiver, "missing archiver"), null);
  }

  public ZipFileArchiver(final FileEncryptionFunction encrypter) {
    this(DEFAULT_ARCHIVER, checkNotNull(encrypter, "missing encrypter"));
  }
  /**
   * The archiver is required. A null encrypter means write produces a plain zip.
   */
  public ZipFileArchiver(final ZipArchiver archiver, @Nullable final FileEncryptionFunction encrypter) {
    this.encrypter = encrypter;
    this.archiver = checkNotNull(archiver, "missing archiver");
  }

  @Override
  public final void addAll(final Iterable<? extends Path> files) {
    checkNotNull(files, "files2zip should never be null");
    Iterables.addAll(this.files, files);
  }
  @Override
  public void add(final Path file) {
    this.files.add(file);
  }
  @Override
  public void write(final Path archive) throws IOException {
    checkNotNull(archive, "missing archive");
    this.archiver.archive(this.files, archive);
    LOGGER.info("Successfully zip file(s) {} for upload.", files);

    if (encrypter != null) {
      // The encrypted output first goes to a temporary file. It is then copied over the zip, so
      // the caller's path ends up holding only the encrypted bytes.
      final Path targetZipFileEncrypted = Files.createTempFile("archive_", "_aes");
      try {
        encrypter.encrypt(archive.toFile(), targetZipFileEncrypted.toFile());
        Files.copy(targetZipFileEncrypted, archive, StandardCopyOption.REPLACE_EXISTING);
      } finally {
        // Runs whether encryption or the copy fails. If encrypt throws, the copy is skipped and
        // the plain zip stays at the archive path.
        Files.deleteIfExists(targetZipFileEncrypted);
      }
    }
  }
  @Override
  public String fileSuffix() {
    // For example, if abbreviatedName() returned "x", the suffix would be ".zip_x". Without an
    // encrypter it is just ".zip".
    return ".zip" + (this.encrypter != null ? "_" + this.encrypter.abbreviatedName() : "");
  }
}
