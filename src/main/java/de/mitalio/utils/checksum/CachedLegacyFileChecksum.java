/*
 * Wraps the legacy path checksum in a tree-shaped cache keyed by path. checksum wraps the path and
 * asks the cache, and the loader handed to the cache falls back to the uncached superclass
 * calculation. The superclass directory walk calls checksum on each child through dynamic
 * dispatch, so child results also pass through the cache. The evict methods let callers drop stale
 * entries after files change.
 */
package de.mitalio.utils.checksum;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.hash.HashFunction;

import de.mitalio.utils.cache.Cachers;
import de.mitalio.utils.cache.DataLoader;
import de.mitalio.utils.cache.TreeCache;

import java.io.IOException;
import java.nio.file.Path;

@Deprecated
final class CachedLegacyFileChecksum extends LegacyFileChecksum implements CachedFileChecksum {
  private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(LegacyFileChecksum.class);

  private final TreeCache<IterateFullPathDecorator, String> cache;

  private final DataLoader<IterateFullPathDecorator, String> dataLoader = new DataLoader<IterateFullPathDecorator, String>() {
    @Override
    public String load(IterateFullPathDecorator reference) throws Exception {
      // Calls the superclass implementation directly, because calling checksum here would route
      // back into the cache.
      return CachedLegacyFileChecksum.super.checksum(reference.getPath());
    }
  };

  public CachedLegacyFileChecksum(HashFunction hashFunction) {
    super(hashFunction);
    this.cache = Cachers.getDefaultTreeCache(dataLoader);
  }

  @Override
  @Deprecated
  public String checksum(Path file) throws IOException {
    Preconditions.checkNotNull(file, "missing file to calculate checksum for");
    try {
      String checksum = cache.get(new IterateFullPathDecorator(file)).toString();
      LOGGER.trace("Checksum for {} is {}", file, checksum);
      return checksum;
    } catch (Exception e) {
      // Any failure from the cache or loader surfaces as an IOException wrapping the cause. The
      // null check above still throws NullPointerException.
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
    // Drops the descendants, then the entry itself, then its ancestors, since directory checksums
    // are built from their children's.
    evictChildren(reference);
    evict(reference);
    evictParents(reference);
  }

  @Override
  public MoreObjects.ToStringHelper toStringHelper() {
    return MoreObjects.toStringHelper(this).add("cache", cache);
  }
}
