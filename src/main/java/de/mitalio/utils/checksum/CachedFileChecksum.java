/*
 * Combines file checksumming with closing and path-tree cache eviction.
 */
package de.mitalio.utils.checksum;

import de.mitalio.utils.cache.TreeEvictable;

import java.io.Closeable;
import java.nio.file.Path;

public interface CachedFileChecksum extends FileChecksum, Closeable, TreeEvictable<Path> {
}
