package de.mitalio.utils.nio;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Lists.newArrayList;
import static de.mitalio.utils.nio.FileVisitors.newDeleteRecursiveVisitor;
import static de.mitalio.utils.nio.FileVisitors.newRecursiveFileListing;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Static helpers only. The private constructor prevents instances.
 */
public final class Files {

	private Files() {
	}

	// characters that are kept unchanged when normalizing file names for ordering
	private static final char[] POSSIBLE_FILE_CHARACTERS = new char[] { ',', '.',
			'-', ';', ':', '_', '^', '!', '§', '$', '%', '&', '(', ')', '=', '+', '#', '\'', '"' };
	private static final String REPLACEMENT = "zz";

	/**
	 * Adapts a Guava Predicate to the filter NIO uses while reading a directory.
	 */
	private static final class PredicateDirectoryStreamFilter implements
			DirectoryStream.Filter<Path> {

		private static final PredicateDirectoryStreamFilter ALWAYS = new PredicateDirectoryStreamFilter(
				Predicates.alwaysTrue());
		private static final PredicateDirectoryStreamFilter NEVER = new PredicateDirectoryStreamFilter(
				Predicates.alwaysFalse());

		public static final PredicateDirectoryStreamFilter of(
				Predicate<Path> predicate) {
			checkNotNull(predicate, "missing predicate");
			// The identity check against Guava's shared always-true predicate reuses a single
			// filter instance for the common unfiltered listing.
			if (predicate == Predicates.<Path> alwaysTrue()) {
				return ALWAYS;
			} else if (predicate == Predicates.<Path> alwaysFalse()) {
				return NEVER;
			} else {
				return new PredicateDirectoryStreamFilter(predicate);
			}
		}

		private final Predicate<Path> predicate;

		private PredicateDirectoryStreamFilter(Predicate<Path> predicate) {
			this.predicate = checkNotNull(predicate, "missing predicate");
		}

		@Override
		public boolean accept(Path entry) throws IOException {
			return predicate.apply(entry);
		}

	}

	/**
	 * Orders paths by file name only. Every character that is not a letter, digit, whitespace or
	 * one of POSSIBLE_FILE_CHARACTERS is first mapped to REPLACEMENT, so the order comes from
	 * String.compareTo on the mapped names. Null paths sort first.
	 */
	private static final Comparator<Path> OS_INDEPENDENT_ORDER = new Comparator<Path>() {
		private boolean isPossibleFileCharacter(char ch) {
			for (final char element : POSSIBLE_FILE_CHARACTERS) {
				if (ch == element) {
					return true;
				}
			}
			return false;
		}

		private String normalizeWithoutOS(String name) {
			if (name == null) {
				return null;
			} else if (name.isEmpty()) {
				return name;
			} else {
				final StringBuilder sb = new StringBuilder();
				for (int i = 0; i < name.length(); i++) {
					final char ch = name.charAt(i);
					if (Character.isLetterOrDigit(ch) || Character.isWhitespace(ch)
							|| isPossibleFileCharacter(ch)) {
						sb.append(ch);
					} else {
						// Each rejected character becomes two characters, so different names can
						// map to the same key. For example, "a*b" and "a?b" both become "azzb" and
						// compare as equal.
						sb.append(REPLACEMENT);
					}
				}
				return sb.toString();
			}
		}

		@Override
		public int compare(Path o1, Path o2) {
			if (o1 == null && o2 == null) {
				return 0;
			} else if (o1 == null) {
				return -1;
			} else if (o2 == null) {
				return 1;
			} else {
				// getFileName drops the parent directories, so entries from different directories
				// are ordered by their last name element alone.
				final String n1 = normalizeWithoutOS(o1.getFileName().toString());
				final String n2 = normalizeWithoutOS(o2.getFileName().toString());
				// compareTo works on UTF-16 code units, so upper case letters sort before lower
				// case ones. Equal keys return 0 and their relative order is left to the sort.
				return n1.compareTo(n2);
			}
		}

	};

	/**
	 * Forcefully deletes a file or path. This tries to fix any permissions first.
	 *
	 * @param path
	 *          file or path to delete
	 * @return {@literal true} iff the forceful deletion succeeds, {@literal false}
	 *         otherwise
	 * @throws NullPointerException
	 *           if {@code path} is {@literal null}
	 */
	public static boolean deleteAnywayUnchecked(Path path) {
		// Every IOException, including one from the retry, becomes false. A null path still
		// throws.
		checkNotNull(path, "missing path to delete anyway");
		try {
			deleteAnyway(path);
			return true;
		} catch (final IOException e) {
			return false;
		}
	}

	/**
	 * Forcefully deletes a file or path. This tries to fix any permissions first.
	 *
	 * @param path
	 *          file or path to delete
	 * @throws IOException
	 *           on any problem deleting the file or path
	 * @throws NullPointerException
	 *           if {@code path} is {@literal null}
	 */
	public static void deleteAnyway(Path path) throws IOException {
		deleteAnyway(path, true);
	}

	/**
	 * Tries a plain delete first. A missing path counts as already deleted. On any other failure
	 * except a non-empty directory, permissions are loosened once and the delete is retried with
	 * fixPermissions false, so the retry happens at most once.
	 */
	private static void deleteAnyway(Path path, boolean fixPermissions)
			throws IOException {
		checkNotNull(path, "missing path to delete anyway");
		try {
			java.nio.file.Files.delete(path);
		} catch (final NoSuchFileException e) {
			return;
		} catch (final DirectoryNotEmptyException e) {
			// Non-empty directories are handed to the tree walk, which gets its own single
			// permission-fixing retry.
			deleteDirectoryAnyway(path, true);
		} catch (final IOException e) {
			if (fixPermissions) {
				if (path.getFileSystem().equals(FileSystems.getDefault())) {
					// toFile only works for the default filesystem, hence the check above. Passing
					// false as ownerOnly grants read and write to everyone. The boolean results
					// are ignored, and only the retry decides success.
					path.toFile().setReadable(true, false);
					path.toFile().setWritable(true, false);
					deleteAnyway(path, false);
				} else {
					// On other filesystems permissions are not touched, and the original failure
					// is kept as the cause.
					throw new IOException(
							"Failed to fix permissions to prepare for deletion on a non-local filesystem",
							e);
				}
			} else {
				throw e;
			}
		}
	}

	/**
	 * Same one-retry scheme as deleteAnyway, but around a full walk with the recursive delete
	 * visitor. Permissions are loosened on the top path only, not on its children.
	 */
	private static void deleteDirectoryAnyway(Path path, boolean fixPermissions)
			throws IOException {
		checkNotNull(path, "missing path to delete anyway");
		try {
			java.nio.file.Files.walkFileTree(path, newDeleteRecursiveVisitor());
		} catch (final IOException e) {
			if (fixPermissions) {
				if (path.getFileSystem().equals(FileSystems.getDefault())) {
					path.toFile().setReadable(true, false);
					path.toFile().setWritable(true, false);
					deleteDirectoryAnyway(path, false);
				} else {
					throw new IOException(
							"Failed to fix permissions to prepare for deletion on a non-local filesystem",
							e);
				}
			} else {
				throw e;
			}
		}
	}

	/**
	 * List contents of directory {@code dir}.<br>
	 * <br>
	 * to guarantee os independent ordering,
	 * <ol>
	 * <li>all illegal characters are replaced with {@literal zz}</li>
	 * <li>{@literal Path}s are sorted by the natural order of their names</li>
	 * </ol>
	 *
	 * @param dir
	 *          directory to be listed
	 * @return an {@link Collections#unmodifiableList(List) unmodifiable} list of
	 *         all paths in the directory, ordered by
	 *         <ol>
	 *         <li>all illegal characters are replaced with {@literal zz}</li>
	 *         <li>{@literal Path}s are sorted by the natural order of their names</li>
	 *         </ol>
	 * @throws IOException
	 *           if {@code dir} is {@link java.nio.file.Files#exists(Path, java.nio.file.LinkOption...) not
	 *           existing}, {@link java.nio.file.Files#isDirectory(Path, java.nio.file.LinkOption...) not a
	 *           directory} or any other problem occurs, e.g. an access problem.
	 * @throws NullPointerException
	 *           if {@code dir} is {@literal null}
	 * @see Files#listFilesInOSIndependentOrder(Path, Predicate)
	 */
	public static List<Path> listFilesInOSIndependentOrder(Path dir)
			throws IOException {
		return listFilesInOSIndependentOrder(dir, Predicates.<Path>alwaysTrue());
	}

	/**
	 * List contents of directory {@code dir}.<br>
	 * <br>
	 * to guarantee os independent ordering,
	 * <ol>
	 * <li>all illegal characters are replaced with {@literal zz}</li>
	 * <li>{@literal Path}s are sorted by the natural order of their names</li>
	 * </ol>
	 *
	 * @param dir
	 *          directory to be listed
	 * @param filter
	 *          a filter that permits only specific paths to be included
	 *          in the result
	 * @return an {@link Collections#unmodifiableList(List) unmodifiable} list of
	 *         all paths in the directory, ordered by
	 *         <ol>
	 *         <li>all illegal characters are replaced with {@literal zz}</li>
	 *         <li>{@literal Path}s are sorted by the natural order of their names</li>
	 *         </ol>
	 * @throws IOException
	 *           if {@code dir} is {@link java.nio.file.Files#exists(Path, java.nio.file.LinkOption...) not
	 *           existing}, {@link java.nio.file.Files#isDirectory(Path, java.nio.file.LinkOption...) not a
	 *           directory} or any other problem occurs, e.g. an access problem.
	 * @throws NullPointerException
	 *           if {@code dir} or {@code filter} is {@literal null}
	 * @see Files#listFilesInOSIndependentOrder(Path)
	 */
	public static List<Path> listFilesInOSIndependentOrder(Path dir,
			Predicate<Path> filter) throws IOException {
		checkNotNull(dir, "dir must not be null");
		checkNotNull(filter, "filter must not be null");
		// exists and isDirectory follow symlinks, so a link to a directory is listed. The checks
		// and the listing are separate calls, so the directory can change in between.
		if (!java.nio.file.Files.exists(dir)) {
			throw new NoSuchFileException(dir.toString());
		} else if (!java.nio.file.Files.isDirectory(dir)) {
			throw new IOException(dir + " is no directory");
		} else {
			// The stream can be iterated only once, so the sorted list is fully built before
			// try-with-resources closes it. The stream is closed even if sorting throws.
			try (DirectoryStream<Path> children = java.nio.file.Files.newDirectoryStream(dir,
					PredicateDirectoryStreamFilter.of(filter))) {
				final List<Path> allFiles = FluentIterable.from(children)
						.toSortedList(OS_INDEPENDENT_ORDER);
				return Collections.unmodifiableList(allFiles);
			}
		}
	}

	/**
	 * List contents of directory {@code dir} including contents of subdirectories.<br>
	 * <br>
	 * to guarantee os independent ordering,
	 * <ol>
	 * <li>all illegal characters are replaced with {@literal zz}</li>
	 * <li>{@literal Path}s are sorted by the natural order of their names</li>
	 * </ol>
	 *
	 * @param dir
	 *          directory to be listed
	 * @return an {@link Collections#unmodifiableList(List) unmodifiable} list of
	 *         all paths in the directory, ordered by
	 *         <ol>
	 *         <li>all illegal characters are replaced with {@literal zz}</li>
	 *         <li>{@literal Path}s are sorted by the natural order of their names</li>
	 *         </ol>
	 * @throws IOException
	 *           if {@code dir} is {@link java.nio.file.Files#exists(Path, java.nio.file.LinkOption...) not
	 *           existing}, {@link java.nio.file.Files#isDirectory(Path, java.nio.file.LinkOption...) not a
	 *           directory} or any other problem occurs, e.g. an access problem.
	 * @throws NullPointerException
	 *           if {@code dir} is {@literal null}
	 * @see Files#listFilesRecursiveInOSIndependentOrder(Path, Predicate)
	 */
	public static List<Path> listFilesRecursiveInOSIndependentOrder(Path dir)
			throws IOException {
		return listFilesRecursiveInOSIndependentOrder(dir, Predicates.<Path>alwaysTrue());
	}

	/**
	 * List contents of directory {@code dir} including contents of subdirectories.<br>
	 * <br>
	 * To guarantee os independent ordering,
	 * <ol>
	 * <li>all illegal characters are replaced with {@literal zz}</li>
	 * <li>{@literal Path}s are sorted by the natural order of their names</li>
	 * </ol>
	 *
	 * @param dir
	 *          directory to be listed
	 * @param filter
	 *          a filter that permits only specific paths to be included
	 *          in the result
	 * @return an {@link Collections#unmodifiableList(List) unmodifiable} list of
	 *         all paths , ordered by
	 *         <ol>
	 *         <li>all illegal characters are replaced with {@literal zz}</li>
	 *         <li>{@literal Path}s are sorted by the natural order of their names</li>
	 *         </ol>
	 * @throws IOException
	 *           if {@code dir} is {@link java.nio.file.Files#exists(Path, java.nio.file.LinkOption...) not
	 *           existing}, {@link java.nio.file.Files#isDirectory(Path, java.nio.file.LinkOption...) not a
	 *           directory} or any other problem occurs, e.g. an access problem.
	 * @throws NullPointerException
	 *           if {@code dir} or {@code filter} is {@literal null}
	 * @see Files#listFilesRecursiveInOSIndependentOrder(Path)
	 */
	public static List<Path> listFilesRecursiveInOSIndependentOrder(Path dir,
			Predicate<Path> filter) throws IOException {
		checkNotNull(dir, "dir must not be null");
		checkNotNull(filter, "filter must not be null");
		if (!java.nio.file.Files.exists(dir)) {
			throw new NoSuchFileException(dir.toString());
		} else if (!java.nio.file.Files.isDirectory(dir)) {
			throw new IOException(dir + " is no directory");
		} else {
			final List<Path> result = newArrayList();
			// The visitor fills result during the walk. Sorting afterwards orders the whole tree
			// by file name alone, not by depth or directory.
			java.nio.file.Files.walkFileTree(dir,
					newRecursiveFileListing(result, filter, false));
			Collections.sort(result, OS_INDEPENDENT_ORDER);
			return Collections.unmodifiableList(result);
		}
	}

	/**
	 * Removes POSIX permissions if the filesystem of {@code path} supports
	 * POSIX.<br>
	 * <br>
	 * If POSIX is supported but {@code perms} is empty, this method just
	 * returns the given {@code path} marked as present and is basically a NOOP<br>
	 * If POSIX is not supported, this method just returns the given {@code path}
	 * marked as {@link Optional#absent() absent }<br>
	 *
	 * @param path
	 *          file or directory to which permissions are to be removed
	 * @param perms
	 *          permissions to remove, must not be {@literal null}, can be
	 *          empty
	 * @return {@link Optional#of(Object) present} iff POSIX is supported on the
	 *         filesystem holding {@code path}, {@link Optional#absent() absent}
	 *         otherwise.
	 * @throws IOException
	 *           on any problem like access denied.
	 * @throws NullPointerException
	 *           iff either {@code path} or {@code perms} is {@literal null}
	 */
	public static Optional<Path> removePosixFilePermissionsIfSupported(
			Path path, Set<PosixFilePermission> perms) throws IOException {
		checkNotNull(path, "missing path to set permissions for");
		checkNotNull(perms, "missing permissions to add");
		// getFileAttributeView returns null when the filesystem has no POSIX view, and that null
		// selects the absent result.
		final PosixFileAttributeView view = java.nio.file.Files
				.getFileAttributeView(path, PosixFileAttributeView.class);
		if (view != null) {
			// An empty set skips both reading and writing the attributes, yet the path is still
			// reported present.
			if (!perms.isEmpty()) {
				// Keeps the current permissions minus the given ones. For example, rwxr-xr-x minus
				// all execute permissions gives rw-r--r--. The difference is a view that
				// setPermissions reads at once.
				final Set<PosixFilePermission> mergedPermissions = Sets.difference(view
						.readAttributes().permissions(), perms);
				view.setPermissions(mergedPermissions);
			}
			// path was checked for null above, so the result here is always present.
			return Optional.fromNullable(path);
		} else {
			return Optional.absent();
		}

	}

	/**
	 * Removes POSIX permissions if the filesystem of {@code path} supports POSIX
	 * and returns {@literal true}, returns {@literal false} on any I/O problem,
	 * <p>
	 * This is the unchecked version of
	 * {@link Files#removePosixFilePermissionsIfSupported(Path, Set)}, it is
	 * basically implemented as
	 *
	 * <pre>
	 * {
	 * 	&#64;code
	 * 	try {
	 * 		removePosixFilePermissionsIfSupported(path, perms);
	 * 		return true;
	 * 	} catch (final IOException e) {
	 * 		return false;
	 * 	}
	 * }
	 * </pre>
	 * </p>
	 *
	 * @param path
	 *          file or directory to which permissions are to be removed
	 * @param perms
	 *          permissions to remove, must not be {@literal null}, can be
	 *          empty
	 * @return {@literal false} if an I/O problem occurred, {@literal true} otherwise.
	 * @throws NullPointerException
	 *           iff either {@code path} or {@code perms} is {@literal null}
	 * @see Files#removePosixFilePermissionsIfSupported(Path, Set)
	 */
	public static boolean removePosixFilePermissionsIfSupportedUnchecked(
			Path path, Set<PosixFilePermission> perms) {
		// NullPointerException is not an IOException, so null arguments still throw instead of
		// returning false.
		checkNotNull(path, "missing path to set permissions for");
		checkNotNull(perms, "missing permissions to add");
		try {
			removePosixFilePermissionsIfSupported(path, perms);
			return true;
		} catch (final IOException e) {
			return false;
		}
	}

	/**
	 * Adds POSIX permissions if the filesystem of {@code path} supports POSIX.<br>
	 * <br>
	 * If POSIX is supported but {@code perms} is empty, this method just
	 * returns the given {@code path} marked as present and is basically a
	 * NOOP.<br>
	 * If POSIX is not supported, this method just returns the given {@code path}
	 * marked as {@link Optional#absent() absent }<br>
	 *
	 * @param path
	 *          file or directory to which permissions are to be added
	 * @param perms
	 *          permissions to add, must not be {@literal null}, can be empty
	 * @return {@link Optional#of(Object) present} iff POSIX is supported on the
	 *         filesystem holding {@code path}, {@link Optional#absent() absent}
	 *         otherwise.
	 * @throws IOException
	 *           on any problem like access denied.
	 * @throws NullPointerException
	 *           iff either {@code path} or {@code perms} is {@literal null}
	 */
	public static Optional<Path> addPosixFilePermissionsIfSupported(Path path,
			Set<PosixFilePermission> perms) throws IOException {
		checkNotNull(path, "missing path to set permissions for");
		checkNotNull(perms, "missing permissions to add");
		final PosixFileAttributeView view = java.nio.file.Files
				.getFileAttributeView(path, PosixFileAttributeView.class);
		if (view != null) {
			if (!perms.isEmpty()) {
				// Keeps the current permissions plus the given ones. For example, rw-r--r-- plus
				// all execute permissions gives rwxr-xr-x.
				final Set<PosixFilePermission> mergedPermissions = Sets.union(view
						.readAttributes().permissions(), perms);
				view.setPermissions(mergedPermissions);
			}
			return Optional.fromNullable(path);
		} else {
			return Optional.absent();
		}
	}

	/**
	 * Adds POSIX permissions if the filesystem of {@code path} supports POSIX and
	 * returns {@literal true}, returns {@literal false} on any I/O problem,
	 * <p>
	 * This is the unchecked version of {@link Files#addPosixFilePermissionsIfSupported(Path,
	 * Set)}, it is basically implemented as
	 *
	 * <pre>
	 * {
	 * 	&#64;code
	 * 	try {
	 * 		addPosixFilePermissionsIfSupported(path, perms);
	 * 		return true;
	 * 	} catch (final IOException e) {
	 * 		return false;
	 * 	}
	 * }
	 * </pre>
	 * </p>
	 *
	 * @param path
	 *          file or directory to which permissions are to be added
	 * @param perms
	 *          permissions to add, must not be {@literal null}, can be empty
	 * @return {@literal false} if an I/O problem occurred, {@literal true} otherwise.
	 * @throws NullPointerException
	 *           iff either {@code path} or {@code perms} is {@literal null}
	 * @see Files#addPosixFilePermissionsIfSupported(Path, Set)
	 */
	public static boolean addPosixFilePermissionsIfSupportedUnchecked(
			Path path, Set<PosixFilePermission> perms) {
		checkNotNull(path, "missing path to set permissions for");
		checkNotNull(perms, "missing permissions to add");
		try {
			addPosixFilePermissionsIfSupported(path, perms);
			return true;
		} catch (final IOException e) {
			return false;
		}
	}

	/**
	 * Sets POSIX permissions if the filesystem of {@code path} supports POSIX.<br>
	 * <br>
	 * If POSIX is supported but {@code perms} is empty, this method just sets
	 * no permissions.<br>
	 * If POSIX is not supported, this method just returns the given {@code path}
	 * marked as {@link Optional#absent() absent }<br>
	 *
	 * @param path
	 *          file or directory to which permissions are to be set
	 * @param perms
	 *          permissions to set, must not be {@literal null}, can be empty
	 * @return {@link Optional#of(Object) present} iff POSIX is supported on the
	 *         filesystem holding {@code path}, {@link Optional#absent() absent}
	 *         otherwise.
	 * @throws IOException
	 *           on any problem like access denied.
	 * @throws NullPointerException
	 *           iff either {@code path} or {@code perms} is {@literal null}
	 */
	public static Optional<Path> setPosixFilePermissionsIfSupported(Path path,
			Set<PosixFilePermission> perms) throws IOException {
		checkNotNull(path, "missing path to set permissions for");
		checkNotNull(perms, "missing permissions to set");
		final PosixFileAttributeView view = java.nio.file.Files
				.getFileAttributeView(path, PosixFileAttributeView.class);
		if (view != null) {
			// Unlike add and remove, an empty set is written as well, which clears every
			// permission.
			view.setPermissions(perms);
			return Optional.fromNullable(path);
		} else {
			return Optional.absent();
		}
	}

	/**
	 * Sets POSIX permissions if the filesystem of {@code path} supports POSIX and
	 * returns {@literal true}, returns {@literal false} on any I/O problem,
	 * <p>
	 * This is the unchecked version of {@link Files#setPosixFilePermissionsIfSupported(Path,
	 * Set)}, it is basically implemented as
	 *
	 * <pre>
	 * {
	 * 	&#64;code
	 * 	try {
	 * 		setPosixFilePermissionsIfSupported(path, perms);
	 * 		return true;
	 * 	} catch (final IOException e) {
	 * 		return false;
	 * 	}
	 * }
	 * </pre>
	 * </p>
	 *
	 * @param path
	 *          file or directory to which permissions are to be set
	 * @param perms
	 *          permissions to set, must not be {@literal null}, can be empty
	 * @return {@literal false} if an I/O problem occurred, {@literal true} otherwise.
	 * @throws NullPointerException
	 *           iff either {@code path} or {@code perms} is {@literal null}
	 * @see Files#setPosixFilePermissionsIfSupported(Path, Set)
	 */
	public static boolean setPosixFilePermissionsIfSupportedUnchecked(Path path,
			Set<PosixFilePermission> perms) {
		checkNotNull(path, "missing path to set permissions for");
		checkNotNull(perms, "missing permissions to set");
		try {
			setPosixFilePermissionsIfSupported(path, perms);
			return true;
		} catch (final IOException e) {
			return false;
		}
	}

	/**
	 * Checks if {@code path} is on a filesystem that supports POSIX attributes like
	 * file permissions, owner, group etc.
	 *
	 * @param path
	 *          path to check, e.g. directory or file
	 * @return {@literal true} iff the filesystem of {@code path} supports the
	 *         {@literal posix} attribute view
	 * @throws NullPointerException
	 *           if {@code path} is {@literal null}
	 */
	public static boolean supportsPosix(Path path) {
		checkNotNull(path, "missing path");
		// Only the filesystem is asked, so the file itself need not exist.
		return path.getFileSystem().supportedFileAttributeViews().contains("posix");
	}

	/**
	 * Calculates and returns the path of the target of {@code symlink} relative
	 * to the real path of the parent of {@code symlink}.
	 *
	 * @param symlink
	 *          symlink path
	 * @return the relative symlink target path
	 * @throws IOException
	 *           on any permission issue or if the {@code symlink} can't be resolved
	 *           to a real path.
	 * @throws NullPointerException
	 *           if {@code symlink} is {@literal null}
	 * @throws IllegalArgumentException
	 *           if {@code symlink} is not a symlink, i.e.
	 *           {@link java.nio.file.Files#isSymbolicLink(java.nio.file.Path)} returns
	 *           {@code false}
	 * @see java.nio.file.Files#isSymbolicLink(java.nio.file.Path)
	 */
	public static Path calculateRelativeSymlinkPath(Path symlink) throws IOException {
		checkNotNull(symlink, "missing symlink");
		// isSymbolicLink does not follow the link, so a link to a missing target passes this check
		// and then fails in toRealPath.
		checkArgument(java.nio.file.Files.isSymbolicLink(symlink),
				"%s is no symlink", symlink);
		final Path parent = symlink.toAbsolutePath().getParent();
		// toRealPath resolves every link, and both the parent and the target must exist. For
		// example, a link /a/b/l pointing to /a/c/f, where /a/b is real, gives ../c/f.
		final Path realParent = parent.toRealPath().toAbsolutePath();
		final Path realPath = symlink.toRealPath().toAbsolutePath();
		return realParent.relativize(realPath);
	}

}
