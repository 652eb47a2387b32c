package de.mitalio.utils.checksum;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;

import de.mitalio.utils.cache.Cachers;
import de.mitalio.utils.cache.DataLoader;
import de.mitalio.utils.cache.TreeCache;

import java.io.IOException;
import java.nio.file.Path;

/**
 * This implementation of the {@link CachedFileChecksum} will store any calculated value and use the stored values
 * if {@link #fileChecksum(java.nio.file.Path)} is called again for the same entry.
 * This implementation will return always the same result as {@link FileChecksumDefault}.
 * This implementation may be usefull for a repeated checksum calculation.
 */
final class DefaultCachedFileChecksum extends FileChecksumDefault implements CachedFileChecksum {
  private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(DefaultCachedFileChecksum.class);

  private final TreeCache<IterateFullPathDecorator, HashCode> cache;

  private final DataLoader<IterateFullPathDecorator, HashCode> dataLoader;

  public DefaultCachedFileChecksum(HashFunction hashFunction, FileChecksumCalculationOption... calculationOptions) throws UnsupportedOperationException, IOException {
    super(hashFunction, calculationOptions);
    Preconditions.checkNotNull(hashFunction);
    // On a miss, the uncached parent calculation runs. It recurses through the overridden
    // fileChecksum, so each directory child is cached as its own entry.
    this.dataLoader = new DataLoader<IterateFullPathDecorator, HashCode>() {
      @Override
      public HashCode load(IterateFullPathDecorator reference) throws Exception {
        return DefaultCachedFileChecksum.super.fileChecksum(reference.getPath());
      }
    };
    // Assigned after the loader, which must already exist when the cache is built.
    this.cache = Cachers.getDefaultTreeCache(dataLoader);
  }

  @Override
  protected HashCode fileChecksum(Path file) throws IOException{
    try {
      // Caching the HashCode rather than the string leaves formatting to the inherited checksum,
      // whose existence check still runs on every call.
      return cache.get(new IterateFullPathDecorator(file));
    }
    catch(Exception e) {
      // Also wraps IllegalStateException from unknown file types or non-128-bit hashes.
      throw new IOException(e);
    }
  }

  @Override
  public void close() throws IOException {
    // NOT NEEDED
  }

  @Override
  public void evict(Path reference) {
    cache.evict(new IterateFullPathDecorator(reference));
  }

  @Override
  public void evictChildren(Path reference) {
    cache.evictChildren(new IterateFullPathDecorator(reference));
  }

  @Override
  public void evictParents(Path reference) {
    cache.evictParents(new IterateFullPathDecorator(reference));
  }

  @Override
  public void evictComplete(Path reference) {
    evictChildren(reference);
    evict(reference);
    evictParents(reference);
  }

  @Override
  protected MoreObjects.ToStringHelper toStringHelper() {
    return super.toStringHelper().add("cache", cache);
  }
}
