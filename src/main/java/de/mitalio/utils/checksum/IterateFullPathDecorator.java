package de.mitalio.utils.checksum;

import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Decorates a path as a key of a tree cache: iterating it yields the decorated paths from its root
 * down to the path itself, e.g. "/", "/a", "/a/b" for "/a/b".
 */
final class IterateFullPathDecorator implements Iterable<IterateFullPathDecorator> {

  private final Path path;

  IterateFullPathDecorator(final Path path) {
    this.path = Preconditions.checkNotNull(path, "missing path");
  }

  Path getPath() {
    return this.path;
  }

  @Override
  public Iterator<IterateFullPathDecorator> iterator() {
    final List<IterateFullPathDecorator> fromRoot = new ArrayList<>();
    Path current = this.path.getRoot();
    if (current != null) {
      fromRoot.add(new IterateFullPathDecorator(current));
    }
    for (final Path name : this.path) {
      current = current == null ? name : current.resolve(name);
      fromRoot.add(new IterateFullPathDecorator(current));
    }
    return fromRoot.iterator();
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof IterateFullPathDecorator && this.path.equals(((IterateFullPathDecorator) o).path);
  }

  @Override
  public int hashCode() {
    return this.path.hashCode();
  }

  @Override
  public String toString() {
    return this.path.toString();
  }
}
