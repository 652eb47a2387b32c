/*
 * Builds zip archivers and an unarchiver on java.util.zip through the single enum constant. The
 * archiver builder keeps the compression flag and the entry-name charset until build() fixes them
 * in a DefaultZipArchiver with final fields. Each archive call opens a new ZipOutputStream and
 * walks the given paths recursively, testing each path against the filter before writing it. The
 * unarchiver is the static unzip method, exposed as a method reference; it resolves each entry
 * under the target directory and refuses any entry that would land outside it.
 */
package de.mitalio.utils.compress.impl;

import static com.google.common.base.Preconditions.checkNotNull;
import static de.mitalio.utils.nio.Files.listFilesInOSIndependentOrder;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import de.mitalio.utils.compress.UnArchiver;
import de.mitalio.utils.compress.ZipArchiver;
import de.mitalio.utils.compress.ZipArchiverBuilder;
import de.mitalio.utils.compress.ZipCompressFactory;
import de.mitalio.utils.compress.ZipUnArchiverBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

/**
 * Zip archivers and unarchivers on top of java.util.zip. Entry names use '/' as separator.
 */
public enum DefaultZipCompressFactory implements ZipCompressFactory {
  INSTANCE;

  private static final String ENTRY_SEPARATOR = "/";

  @Override
  public ZipArchiverBuilder createZipArchiver() {
    return new ZipArchiverBuilder() {
      private boolean compress = true;
      private Charset encoding = StandardCharsets.UTF_8;

      @Override
      public ZipArchiverBuilder compress(final boolean compress) {
        this.compress = compress;
        return this;
      }

      @Override
      public ZipArchiverBuilder encoding(final Charset encoding) {
        this.encoding = checkNotNull(encoding, "missing encoding");
        return this;
      }

      @Override
      public ZipArchiver build() {
        return new DefaultZipArchiver(this.compress, this.encoding);
      }
    };
  }

  @Override
  public ZipUnArchiverBuilder createZipUnArchiver() {
    // The builder is a lambda returning a method reference to unzip, so each build() yields an
    // UnArchiver with no state and nothing to configure.
    return () -> DefaultZipCompressFactory::unzip;
  }

  private static void unzip(final Path archive, final Path directory) throws IOException {
    checkNotNull(archive, "missing archive");
    final Path target = Files.createDirectories(checkNotNull(directory, "missing directory"));
    try (ZipFile zip = new ZipFile(archive.toFile())) {
      for (final ZipEntry entry : Collections.list(zip.entries())) {
        final Path file = target.resolve(entry.getName());
        // Normalizing both sides makes a name such as "../x" resolve above the target and fail
        // startsWith, so extraction stops with an IOException; entries extracted before it stay on
        // disk.
        if (!file.toAbsolutePath().normalize().startsWith(target.toAbsolutePath().normalize())) {
          throw new IOException("zip entry outside target directory: " + entry.getName());
        }
        if (entry.isDirectory()) {
          Files.createDirectories(file);
        } else {
          // The parent is created here because an archive may list a file before its directory
          // entry, or without one.
          Files.createDirectories(file.getParent());
          try (InputStream in = zip.getInputStream(entry)) {
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }

  private static final class DefaultZipArchiver implements ZipArchiver {
    private final boolean compress;
    private final Charset encoding;

    private DefaultZipArchiver(final boolean compress, final Charset encoding) {
      this.compress = compress;
      this.encoding = encoding;
    }

    @Override
    public void archive(final Iterable<? extends Path> files, final Path archive) throws IOException {
      archive(Iterables.toArray(files, Path.class), archive, null);
    }

    @Override
    public void archive(final Path[] files, final Path archive, @Nullable final Predicate<Path> include)
        throws IOException {
      checkNotNull(files, "missing files");
      // A null include is replaced by a predicate accepting every path, so add never needs a null
      // check.
      final Predicate<Path> filter = include == null ? Predicates.<Path> alwaysTrue() : include;
      try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(archive), this.encoding)) {
        // With compress false the entries are still deflated, but at level 0, so their data is
        // stored without size reduction.
        out.setLevel(this.compress ? Deflater.DEFAULT_COMPRESSION : Deflater.NO_COMPRESSION);
        for (final Path file : files) {
          // Each given path's own file name becomes its top-level entry name, so two given paths
          // with the same name give a duplicate entry, which ZipOutputStream rejects with a
          // ZipException.
          add(out, file, file.getFileName().toString(), filter);
        }
      }
    }

    private void add(final ZipOutputStream out, final Path file, final String name, final Predicate<Path> filter)
        throws IOException {
      // The filter runs before the directory check, so rejecting a directory skips its whole
      // subtree.
      if (!filter.apply(file)) {
        return;
      }
      if (Files.isDirectory(file)) {
        // A trailing "/" marks a directory entry, which is how ZipEntry.isDirectory in unzip tells
        // it apart; folder "a" holding file "b" gives "a/" and then "a/b".
        out.putNextEntry(new ZipEntry(name + ENTRY_SEPARATOR));
        out.closeEntry();
        for (final Path child : listFilesInOSIndependentOrder(file, filter)) {
          add(out, child, name + ENTRY_SEPARATOR + child.getFileName(), filter);
        }
      } else {
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = Files.newInputStream(file)) {
          in.transferTo(out);
        }
        out.closeEntry();
      }
    }
  }
}
