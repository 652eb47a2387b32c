package de.mitalio.utils.nio;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for visitors meant for Files.walkFileTree. Each visitor makes its changes as it walks,
 * so a walk aborted by an exception leaves the tree partly processed.
 */
public final class FileVisitors {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(FileVisitors.class);
	
	/**
	 * <p>Comparator comparing {@link FileVisitResult}s regarding their urgency
	 * with the following order</p>
	 * 
	 * <ol>
	 * <li><pre>{@link FileVisitResult#TERMINATE}</pre></li>
	 * <li><pre>{@link FileVisitResult#SKIP_SIBLINGS}</pre></li>
	 * <li><pre>{@link FileVisitResult#SKIP_SUBTREE}</pre></li>
	 * <li><pre>{@link FileVisitResult#CONTINUE}</pre></li>
	 * </ol>
	 */
	@VisibleForTesting
	static final Comparator<FileVisitResult> URGENCY_COMPARATOR = new Comparator<FileVisitResult>() {
		
		// A positive value means o1 is more urgent. The full ranking is TERMINATE, SKIP_SIBLINGS,
		// SKIP_SUBTREE, CONTINUE, then null lowest.
		@Override
		public int compare(FileVisitResult o1, FileVisitResult o2) {
			// Null ranks below every value, including CONTINUE.
			if (o1 == null && o2 == null) {
				return 0;
			} else if (o1 == null) {
				return -1;
			} else if (o2 == null) {
				return 1;
			}
			// check possiblity of same reference
			if (o1.equals(o2))
				return 0;
			// now compare it checking each element
			// terminate is the most urgent
			if (o1.equals(FileVisitResult.TERMINATE)) {
				return 1;
			} else if (o2.equals(FileVisitResult.TERMINATE)) {
				return -1;
			}
			// skipping the siblings is more urgent than skipping the current subtree
			if (o1.equals(FileVisitResult.SKIP_SIBLINGS)) {
				return 1;
			} else if (o2.equals(FileVisitResult.SKIP_SIBLINGS)) {
				return -1;
			}
			// now compare skip or continue
			// skip subtree takes less priority
			if (o1.equals(FileVisitResult.SKIP_SUBTREE)) {
				return 1;
			} else if (o2.equals(FileVisitResult.SKIP_SUBTREE)) {
				return -1;
			}
			// continue is the least urgent
			if (o1.equals(FileVisitResult.CONTINUE)) {
				return -1;
			} else if (o2.equals(FileVisitResult.CONTINUE)) {
				return 1;
			}
			// program logic should never reach this, because we know all active enum values
			throw new IllegalStateException("Failed to compare " + o1 + " with " + o2);
		}
	};
	
	@Deprecated
	public static final Set<AclEntryPermission> DEFAULT_MITALIO_ACL_PERMISSIONS = AclEntryPermissions.getMitalioDefaultPermissions();
	
	@Deprecated
	public static final Set<AclEntryPermission> ALL_ACL_PERMISSIONS = AclEntryPermissions.getAllPermissions();

	
	/**
	 * Runs every visitor for each callback and returns the most urgent result. A visitor that
	 * throws stops the visitors after it and aborts the walk.
	 */
	private static final class FileVisitorChain<T> implements FileVisitor<T> {
		
		private final Iterable<FileVisitor<T>> chainedVisitor;
		
		@SafeVarargs
		public FileVisitorChain(final FileVisitor<T>... visitors) {
			// The varargs array is copied, so later changes to the caller's array do not affect
			// the chain. An empty chain always returns CONTINUE, and a null visitor is rejected
			// here by ImmutableList.
			this.chainedVisitor = ImmutableList.copyOf(visitors);
		}
		
		@Override
		public FileVisitResult postVisitDirectory(final T dir, final IOException exc) throws IOException {
			FileVisitResult result = FileVisitResult.CONTINUE;
			for (FileVisitor<T> element : this.chainedVisitor) {
				final FileVisitResult elementResult = element.postVisitDirectory(dir, exc);
				// Every visitor is still called after one has asked to stop, and the most urgent
				// answer wins. Example: CONTINUE, SKIP_SIBLINGS and SKIP_SUBTREE combine to
				// SKIP_SIBLINGS. A null result sorts below CONTINUE, so it never replaces the
				// running result and acts as CONTINUE.
				result = FileVisitors.URGENCY_COMPARATOR.compare(elementResult, result) > 0 ? elementResult : result;
			}
			return result;
		}
		
		@Override
		public FileVisitResult preVisitDirectory(final T dir, final BasicFileAttributes attrs) throws IOException {
			FileVisitResult result = FileVisitResult.CONTINUE;
			for (FileVisitor<T> element : this.chainedVisitor) {
				final FileVisitResult elementResult = element.preVisitDirectory(dir, attrs);
				result = FileVisitors.URGENCY_COMPARATOR.compare(elementResult, result) > 0 ? elementResult : result;
			}
			return result;
		}
		
		@Override
		public FileVisitResult visitFile(final T file, final BasicFileAttributes attrs) throws IOException {
			FileVisitResult result = FileVisitResult.CONTINUE;
			for (FileVisitor<T> element : this.chainedVisitor) {
				final FileVisitResult elementResult = element.visitFile(file, attrs);
				result = FileVisitors.URGENCY_COMPARATOR.compare(elementResult, result) > 0 ? elementResult : result;
			}
			return result;
		}
		
		@Override
		public FileVisitResult visitFileFailed(final T file, final IOException exc) throws IOException {
			FileVisitResult result = FileVisitResult.CONTINUE;
			for (FileVisitor<T> element : this.chainedVisitor) {
				final FileVisitResult elementResult = element.visitFileFailed(file, exc);
				result = FileVisitors.URGENCY_COMPARATOR.compare(elementResult, result) > 0 ? elementResult : result;
			}
			return result;
		}
	}
	
	private static final class DeleteRecursive extends SimpleFileVisitor<Path> {
		@Override
		public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
			return FileVisitResult.CONTINUE;
		}
		
		@Override
		public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
			// Files here is the class of this package, not java.nio.file.Files, which is why the
			// JDK class is written out in full elsewhere in this file.
			Files.deleteAnyway(file);
			return FileVisitResult.CONTINUE;
		}
		
		@Override
		public FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException {
			try {
				// A path that could not be visited is still deleted. The walk aborts only if that
				// deletion fails, and the original visit error is logged.
				Files.deleteAnyway(file);
				LOGGER.info("Something went wrong while {} was visiting {}. But deleted it anyway.", this, file, exc);
			} catch (IOException e) {
				LOGGER.warn("Something went wrong while {} was visiting {} and deletion failed.", this, file, exc);
				throw e;
			}
			return FileVisitResult.CONTINUE;
		}
		
		@Override
		public FileVisitResult postVisitDirectory(final Path dir, final IOException e) throws IOException {
			// Directories are deleted after their entries, when they should be empty. A failed
			// listing is rethrown and aborts the walk instead of deleting a directory that may
			// still hold entries.
			if (e == null) {
				Files.deleteAnyway(dir);
				return FileVisitResult.CONTINUE;
			} else {
				// directory iteration failed, rethrow exception
				throw e;
			}
		}
	}
	
	private static final class RecursiveFileListing extends SimpleFileVisitor<Path> {
		
		/**
		 * Collection to add path to
		 */
		private final Collection<? super Path> addTo;
		
		/**
		 * Create a new instance of {@link RecursiveFileListing}.
		 * 
		 * @param addTo
		 *        Collection to add path to
		 */
		public RecursiveFileListing(final Collection<? super Path> addTo) {
			this.addTo = Preconditions.checkNotNull(addTo, "missing collection to add to");
		}
		
		@Override
		public final FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
			this.addTo.add(file);
			return FileVisitResult.CONTINUE;
		}
		
		@Override
		public final FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
			// Directories are added before their entries, so a parent always precedes its children
			// and the start directory itself is listed. Failed visits are not handled here and
			// abort the walk.
			this.addTo.add(dir);
			return FileVisitResult.CONTINUE;
		}
	}
	
	private static final class CopyRecursive extends SimpleFileVisitor<Path> {
		
		/**
		 * Where to copy to
		 */
		private final Path destination;
		
		/**
		 * From where to copy
		 */
		private final Path source;
		
		/**
		 * Options to copy elements
		 */
		private final CopyOption[] copyOptions;
		
		/**
		 * Pattern replacing source file system separator
		 */
		private final Pattern sourceFSSeparatorPattern;
		
		/**
		 * String replacing source file system separator with target file system separator.
		 */
		private final String targetFSSeparatorReplacement;
		
		/**
		 * Replacement of file system separator is required indicator
		 */
		private final boolean separatorReplacementRequired;
		
		public CopyRecursive(final Path destination, final Path source, final CopyOption... copyOptions) {
			this.destination = Preconditions.checkNotNull(destination, "missing destination");
			this.source = Preconditions.checkNotNull(source, "missing source base");
			this.copyOptions = Preconditions.checkNotNull(copyOptions, "missing copy options");
			this.sourceFSSeparatorPattern = Pattern.compile(Pattern.quote(this.source.getFileSystem().getSeparator()));
			this.targetFSSeparatorReplacement = Matcher.quoteReplacement(this.destination.getFileSystem().getSeparator());
			this.separatorReplacementRequired = !this.source.getFileSystem().getSeparator().equals(this.destination.getFileSystem().getSeparator());
		}
		
		/**
		 * Resolve the path to copy relative to {@link #destination} and replace file system separator from {@link #source} to separator used in {@link #destination}.
		 * 
		 * @param toCopy
		 *        Path to copy
		 * @return Path to copy to
		 */
		private Path preparePathForCopy(final Path toCopy) {
			Preconditions.checkNotNull(toCopy, "missing path to copy");
			// relativize needs the path to share the source's file system, so paths from elsewhere
			// are rejected here with IllegalArgumentException.
			Preconditions.checkArgument(toCopy.getFileSystem().equals(this.source.getFileSystem()), "filesystem missmatch");
			if (this.separatorReplacementRequired) {
				// The separator is quoted on both sides because a backslash is special both in a
				// regex and in a replacement string. Example: a relative path A\B from a backslash
				// file system becomes A/B for a slash destination.
				final String relativePathWithDestinationSeparators = this.sourceFSSeparatorPattern.matcher(this.source.relativize(toCopy).toString())
						.replaceAll(this.targetFSSeparatorReplacement);
				return this.destination.resolve(relativePathWithDestinationSeparators);
			}
			// The relative path is passed as a string because resolving a Path from another
			// provider throws ProviderMismatchException; the destination file system parses the
			// string. The start directory relativizes to the empty path, which resolves to
			// destination itself.
			return this.destination.resolve(this.source.relativize(toCopy).toString());
		}

		private void copy(final Path source, Path target) throws IOException {
			Preconditions.checkNotNull(source, "missing source to copy from");
			Preconditions.checkNotNull(target, "missing target to copy %s to", source);
			// An existing target must be of the same kind as the source. Copying a file onto an
			// existing directory, or a directory onto an existing file, fails here with
			// IllegalStateException before anything on disk is touched.
			Preconditions.checkState(
					!java.nio.file.Files.exists(target) || (!java.nio.file.Files.isDirectory(source) == !java.nio.file.Files.isDirectory(target)),
					"'%s' and '%s' are not compatible for copy", source, target);
			
			try {
				java.nio.file.Files.copy(source, target, this.copyOptions);
			} catch (IOException e) {
				// on the default file system, retry once after making the target writable
				if (target.getFileSystem().equals(FileSystems.getDefault())) {
					// toFile only works on the default provider, which is why the file system is
					// checked first. The target is made writable for its owner only.
					// If that fails, the original exception is rethrown, and a failure of the
					// second copy propagates without another retry.
					File file = target.toFile();
					if (!file.setWritable(true)) {
						throw e;
					} else {
						java.nio.file.Files.copy(source, target, this.copyOptions);
					}
				} else {
					throw e;
				}
			}
		}
		
		private void copy(final Path file) throws IOException {
			// The start path maps straight onto destination, so a walk started at a single file
			// copies it to destination itself, not below it.
			if (file.equals(this.source)) {
				LOGGER.trace("Going to copy file from {} to {}", file, this.destination);
				this.copy(file, this.destination);
			} else {
				final Path target = this.preparePathForCopy(file);
				LOGGER.trace("Going to copy file from {} to {}", file, target);
				this.copy(file, target);
			}
		}
		
		@Override
		public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
			this.copy(file);
			return FileVisitResult.CONTINUE;
		}
		
		@Override
		public FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException {
			try {
				// A path that could not be visited is still copied. The walk aborts only if that
				// copy fails too, and the original visit error is logged.
				this.copy(file);
				LOGGER.info("Something went wrong while {} was visiting {}. But copied it anyway.", this, file, exc);
			} catch (IOException e) {
				LOGGER.warn("Something went wrong while {} was visiting {} and copy failed.", this, file, exc);
				throw e;
			}
			return FileVisitResult.CONTINUE;
		}
		
		@Override
		public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
			final Path target = this.preparePathForCopy(dir);
			LOGGER.trace("Going to copy directory from {} to {}", dir, target);
			try {
				// Only the empty directory is created here, without the copy options; its entries
				// are copied as the walk reaches them. An existing directory at the target is
				// kept, so copying into an existing tree merges into it.
				java.nio.file.Files.copy(dir, target);
			} catch (FileAlreadyExistsException e) {
				if (!java.nio.file.Files.isDirectory(target)) {
					throw e;
				} // ignore if it's just a directory
			}
			return FileVisitResult.CONTINUE;
		}
	}
	
	private static final class SetChownRecursive extends SimpleFileVisitor<Path> {
		
		private final UserPrincipal principal;
		
		SetChownRecursive(final UserPrincipal principal) {
			this.principal = principal;
		}
		
		@Override
		public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
			this.changeOwner(file);
			return FileVisitResult.CONTINUE;
		}
		
		@Override
		public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
			// Directories are changed before their entries. A failure on any path aborts the walk
			// and leaves the rest unchanged.
			this.changeOwner(dir);
			return FileVisitResult.CONTINUE;
		}
		
		public UserPrincipal getOwner() {
			return this.principal;
		}
		
		/**
		 * Change owner of <code>elem</code> to {@link #getOwner()}
		 * 
		 * @param elem
		 *        Element to change owner of
		 * @throws IOException
		 *         If operation fails
		 */
		public void changeOwner(final Path elem) throws IOException {
			try {
				java.nio.file.Files.setOwner(elem, this.getOwner());
			} catch (IOException e) {
				throw e;
			}
		}
	}
	
	private static final class SetPosixFilePermissions extends SimpleFileVisitor<Path> {
		
		/**
		 * Permissions to set to {@link Path}s
		 */
		private final Set<PosixFilePermission> perms;
		
		SetPosixFilePermissions(final Set<PosixFilePermission> perms) {
			this.perms = perms;
		}
		
		@Override
		public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
			this.changePosixFilePermissions(file);
			return FileVisitResult.CONTINUE;
		}
		
		@Override
		public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
			this.changePosixFilePermissions(dir);
			return FileVisitResult.CONTINUE;
		}
		
		public Set<PosixFilePermission> getPerms() {
			return this.perms;
		}
		
		/**
		 * Change posix file permissions of <code>elem</code> to {@link #getPerms()}.
		 * 
		 * @param elem
		 *        Element to change posix file permissions of.
		 * @throws IOException
		 *         If operation fails
		 */
		public void changePosixFilePermissions(final Path elem) throws IOException {
			try {
				java.nio.file.Files.setPosixFilePermissions(elem, this.getPerms());
			} catch (IOException e) {
				throw e;
			}
		}
	}
	
	private static final class ReplaceACLVisitor extends SimpleFileVisitor<Path> {
		
		private final UserPrincipal owner;
		
		private final boolean failIfNotSupported;
		
		private final AclEntry.Builder aclEntryBuilder;
		
		private volatile Optional<Boolean> isACLSupported = Optional.absent();
		
		public ReplaceACLVisitor(final AclEntryType entryType, final Set<AclEntryPermission> permissions, final Set<AclEntryFlag> entryFlags, final UserPrincipal owner, boolean failIfNotSupported) {
			Preconditions.checkNotNull(entryType, "missing entry type");
			Preconditions.checkNotNull(entryFlags, "missing entry flags");
			Preconditions.checkNotNull(permissions, "missing permissions");
			this.owner = Preconditions.checkNotNull(owner, "missing owner");
			// One builder serves every path; build() makes a new entry on each call.
			this.aclEntryBuilder = AclEntry.newBuilder().setType(entryType).setPrincipal(this.owner).setPermissions(permissions);
			if (!entryFlags.isEmpty()) {
				this.aclEntryBuilder.setFlags(entryFlags);
			}
			this.failIfNotSupported = failIfNotSupported;
		}
		
		private final boolean isACLSupported(final Path file) {
			if (!this.isACLSupported.isPresent()) {
				synchronized (this.isACLSupported) {
					if (!this.isACLSupported.isPresent()) {
						// Support is probed once, on the first path visited, and that answer is
						// reused for every later path of this instance, even one on another file
						// store. The field is volatile so the filled Optional is seen by other
						// threads.
						this.isACLSupported = Optional.of(java.nio.file.Files.getFileAttributeView(file, AclFileAttributeView.class) != null);
					}
				}
			}
			return this.isACLSupported.get().booleanValue();
		}
		
		/**
		 * Replace the acl entries of the owner on {@code file} with the configured entry.
		 * 
		 * @param file
		 *        File to replace acl entries of
		 * @throws IOException
		 *         If operation fails
		 */
		private final void overwriteACL(final Path file) throws IOException {
			final AclFileAttributeView view = java.nio.file.Files.getFileAttributeView(file, AclFileAttributeView.class);
			// A path whose store offers no ACL view is left unchanged without an error, even when
			// the cached check reported support.
			if (view != null) {
				final List<AclEntry> entries = Lists.newArrayList();
				// The configured entry always goes first. Every existing entry for the same
				// principal is dropped, and the others keep their order. Example: [other, old
				// owner entry] becomes [new owner entry, other].
				entries.add(this.aclEntryBuilder.build());
				for (final AclEntry existingEntry : view.getAcl()) {
					// omit existing acl for same user
					if (!existingEntry.principal().equals(this.owner)) {
						entries.add(existingEntry);
					}
				}
				view.setAcl(entries);
			}
		}
		
		@Override
		public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
			if (this.isACLSupported(file)) {
				this.overwriteACL(file);
				return FileVisitResult.CONTINUE;
			} else {
				if (this.failIfNotSupported) {
					// The exception aborts the walk. Because support is cached, this happens on
					// the first path, before anything was changed.
					throw new IOException("acl is not upported for " + file);
				} else {
					// Support is cached from the first path, so this branch can only be reached on
					// that path. Without failIfNotSupported, the walk therefore stops quietly
					// before any ACL has been changed.
					return FileVisitResult.TERMINATE;
				}
			}
		}
		
		@Override
		public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
			if (this.isACLSupported(dir)) {
				this.overwriteACL(dir);
				return FileVisitResult.CONTINUE;
			} else {
				if (this.failIfNotSupported) {
					throw new IOException("acl is not upported for " + dir);
				} else {
					return FileVisitResult.TERMINATE;
				}
			}
		}
	}
	
	/**
	 * Paths that match the condition are forwarded to the child. For the others, the child is
	 * never called and the fixed default is returned. Returned from postVisitDirectory, a
	 * SKIP_SUBTREE default acts as CONTINUE.
	 */
	private static final class ConditionalVisitor<T> implements FileVisitor<T> {
		
		private final FileVisitor<T> child;
		
		private final Predicate<? super T> condition;
		
		private final FileVisitResult defaultVisitDirectoryResult;
		
		private final FileVisitResult defaultVisitFileResult;
		
		public ConditionalVisitor(final FileVisitor<T> child, final Predicate<? super T> condition, final FileVisitResult defaultVisitFileResult, final FileVisitResult defaultVisitDirectoryResult) {
			this.child = Preconditions.checkNotNull(child, "missing child");
			this.condition = Preconditions.checkNotNull(condition, "missing condition");
			this.defaultVisitFileResult = Preconditions.checkNotNull(defaultVisitFileResult, "missing default visit file result");
			this.defaultVisitDirectoryResult = Preconditions.checkNotNull(defaultVisitDirectoryResult, "missing default visit directory result");
		}
		
		@Override
		public FileVisitResult postVisitDirectory(final T dir, final IOException exc) throws IOException {
			// The condition is evaluated again here, so a directory is post-visited by the child
			// only if it still matches.
			if (this.condition.apply(dir)) {
				return this.child.postVisitDirectory(dir, exc);
			} else {
				return this.defaultVisitDirectoryResult;
			}
		}
		
		@Override
		public FileVisitResult preVisitDirectory(final T dir, final BasicFileAttributes attrs) throws IOException {
			if (this.condition.apply(dir)) {
				return this.child.preVisitDirectory(dir, attrs);
			} else {
				return this.defaultVisitDirectoryResult;
			}
		}
		
		@Override
		public FileVisitResult visitFile(final T file, final BasicFileAttributes attrs) throws IOException {
			if (this.condition.apply(file)) {
				return this.child.visitFile(file, attrs);
			} else {
				return this.defaultVisitFileResult;
			}
		}
		
		@Override
		public FileVisitResult visitFileFailed(final T file, final IOException exc) throws IOException {
			if (this.condition.apply(file)) {
				return this.child.visitFileFailed(file, exc);
			} else {
				return this.defaultVisitFileResult;
			}
		}
	}
	
	private FileVisitors() {
		
	}
	
	@SuppressWarnings("unchecked")
	@SafeVarargs
	public static <T> FileVisitor<T> newFileVisitorChain(final FileVisitor<T>... fileVisitors) {
		return new FileVisitorChain<T>(fileVisitors);
	}
	
	/**
	 * Create a new {@link FileVisitor} changing owner of current visiting {@link Path} to <code>owner</code>.
	 * 
	 * @param owner
	 *        User to set to {@link Path} to visit.
	 * @return New {@link FileVisitor} changing owner of current visiting {@link Path}.
	 * @throws IOException
	 *         If operation fails.
	 */
	public static FileVisitor<Path> newChangeOwnerVisitor(final UserPrincipal owner) throws IOException {
		return new SetChownRecursive(owner);
	}
	
	/**
	 * Create a new {@link FileVisitor} changing owner of current visiting {@link Path} to <code>owner</code>.
	 * 
	 * @param owner
	 *        User to set to {@link Path} to visit.
	 * @return New {@link FileVisitor} changing owner of current visiting {@link Path}.
	 * @throws IOException
	 *         If operation fails.
	 * @deprecated Use {@link #newChangeOwnerVisitor(UserPrincipal)} instead
	 */
	@Deprecated
	public static FileVisitor<Path> setChownRecursive(final UserPrincipal owner) throws IOException {
		return new SetChownRecursive(owner);
	}
	
	public static FileVisitor<Path> newSetPosixFilePermissionsRecursive(final Set<PosixFilePermission> perms) throws IOException {
		return new SetPosixFilePermissions(perms);
	}
	
	public static FileVisitor<Path> newReplaceACLVisitor(final AclEntryType entry, final Set<AclEntryPermission> permissions, final Set<AclEntryFlag> flags, final UserPrincipal principal) throws IOException {
		// Defaults to failing with an IOException when the file system has no ACL support.
		return newReplaceACLVisitor(entry, permissions, flags, principal, true);
	}

	public static FileVisitor<Path> newReplaceACLVisitor(final AclEntryType entry, final Set<AclEntryPermission> permissions, final Set<AclEntryFlag> flags, final UserPrincipal principal, final boolean failIfNotSupport) throws IOException {
		return new ReplaceACLVisitor(entry, permissions, flags, principal, failIfNotSupport);
	}
	
	public static FileVisitor<Path> newSetPosixFilePermissionsRecursive(final PosixFilePermission perm, final PosixFilePermission... perms) throws IOException {
		// EnumSet.of requires the first permission, so this overload never yields an empty set.
		final EnumSet<PosixFilePermission> permsEnumSet = EnumSet.of(perm, perms);
		return newSetPosixFilePermissionsRecursive(permsEnumSet);
	}
	
	/**
	 * Create a new {@link FileVisitor} deleting everything it's visiting. This visitor throws an exception if it's unable to delete a file or directory.
	 * If an error occurs while visiting a file or directory, it will try to delete it anyway.
	 * 
	 * @return {@link FileVisitor} deleting everything it's visiting
	 */
	public static FileVisitor<Path> newDeleteRecursiveVisitor() {
		return new DeleteRecursive();
	}
	
	public static FileVisitor<Path> newDeleteRecursiveVisitor(final Predicate<? super Path> filter) {
		Preconditions.checkNotNull(filter, "missing filter");
		// Non-matching directories are neither deleted nor skipped, so matching entries inside
		// them are still deleted.
		return new ConditionalVisitor<Path>(new DeleteRecursive(), filter, FileVisitResult.CONTINUE, FileVisitResult.CONTINUE);
	}
	
	/**
	 * Create a new {@link FileVisitor} enabling recursive file listing for a path. Visiting fails if an error occurs.
	 * 
	 * @param addTo
	 *        {@link Collection} listed {@link Path}s will be appended to.
	 * @return {@link FileVisitor} enabling recursive file listing for a path.
	 */
	public static <T extends Collection<? super Path>> FileVisitor<Path> newRecursiveFileListing(final T addTo) {
		Preconditions.checkNotNull(addTo, "missing list to append listed files to");
		return new RecursiveFileListing(addTo);
	}
	
	/**
	 * Create a new {@link FileVisitor} enabling recursive file listing for a path which applies the specified {@code filter} for each {@link Path}. Visiting fails if an error occurs.
	 * 
	 * @param addTo
	 *        {@link Collection} listed {@link Path}s will be appended to.
	 * @param filter
	 *        {@link Predicate} each path not matching it is ignored
	 * @return {@link FileVisitor} enabling recursive file listing for a path.
	 */
	public static <T extends Collection<? super Path>> FileVisitor<Path> newRecursiveFileListing(final T addTo, final Predicate<? super Path> filter) {
		Preconditions.checkNotNull(addTo, "missing list to append listed files to");
		// Non-matching directories are skipped with their whole subtree. If the start directory
		// itself does not match, nothing is listed.
		return new ConditionalVisitor<Path>(new RecursiveFileListing(addTo), filter, FileVisitResult.CONTINUE, FileVisitResult.SKIP_SUBTREE);
	}
	
	/**
	 * Create a new {@link FileVisitor} enabling recursive file listing for a path which applies the specified {@code filter} for each {@link Path}. Visiting fails if an error occurs.
	 * 
	 * @param addTo
	 *        {@link Collection} listed {@link Path}s will be appended to.
	 * @param filter
	 *        {@link Predicate} each path not matching it is ignored
	 * @param abortAtNonApplyingDirectories
	 *        If <code>true</code> all sub directories of a directory not matching the filter will also be ignored.
	 * @return {@link FileVisitor} enabling recursive file listing for a path.
	 */
	public static <T extends Collection<? super Path>> FileVisitor<Path> newRecursiveFileListing(final T addTo, final Predicate<? super Path> filter, final boolean abortAtNonApplyingDirectories) {
		Preconditions.checkNotNull(addTo, "missing list to append listed files to");
		// With false, the walk keeps descending into non-matching directories, so matching
		// descendants are still listed.
		return new ConditionalVisitor<Path>(new RecursiveFileListing(addTo), filter, FileVisitResult.CONTINUE, abortAtNonApplyingDirectories ? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE);
	}
	
	/**
	 * <p>Create a new {@link FileVisitor} enabling recursive copy of <code>sourceBase</code> to <code>destination</code>.</p>
	 * 
	 * <pre>{@code
	 * -> copy
	 * sourceBase
	 * sourceBase/A
	 * sourceBase/A/B
	 *
	 * -> to
	 * destination
	 * destination/A
	 * destination/A/B
	 * }
	 * </pre>
	 * 
	 * @param sourceBase
	 *        {@link Path} to copy from
	 * @param destination
	 *        {@link Path} to copy to
	 * @return {@link FileVisitor} enabling recursive copy of <code>sourceBase</code> to <code>destination</code>.
	 */
	public static FileVisitor<Path> newCopyRecursiveVisitor(final Path sourceBase, final Path destination, final CopyOption... copyOptions) {
		Preconditions.checkNotNull(sourceBase, "missing source");
		Preconditions.checkNotNull(destination, "missing destination");
		Preconditions.checkNotNull(copyOptions, "missing copy options");
		// create copy visitor
		return new CopyRecursive(destination, sourceBase, copyOptions);
	}
	
	/**
	 * <p>Create a new {@link FileVisitor} enabling recursive copy of <code>sourceBase</code> to <code>destination</code>.</p>
	 * 
	 * <pre>{@code
	 * -> copy
	 * sourceBase
	 * sourceBase/A
	 * sourceBase/A/B
	 *
	 * -> to
	 * destination
	 * destination/A
	 * destination/A/B
	 * }
	 * </pre>
	 * 
	 * @param sourceBase
	 *        {@link Path} to copy from
	 * @param destination
	 *        {@link Path} to copy to
	 * @param filter
	 *        {@link Predicate} each path not matching it is ignored
	 * @return {@link FileVisitor} enabling recursive copy of <code>sourceBase</code> to <code>destination</code>.
	 */
	public static FileVisitor<Path> newCopyRecursiveVisitor(final Path sourceBase, final Path destination, final Predicate<? super Path> filter, final CopyOption... copyOptions) {
		Preconditions.checkNotNull(sourceBase, "missing source");
		Preconditions.checkNotNull(sourceBase.getFileSystem(), "missing filesystem of %s", sourceBase);
		Preconditions.checkNotNull(sourceBase.getFileSystem().getSeparator(), "missing separator of of %s", sourceBase.getFileSystem());
		Preconditions.checkNotNull(destination, "missing destination");
		Preconditions.checkNotNull(destination.getFileSystem(), "missing filesystem of %s", destination);
		Preconditions.checkNotNull(destination.getFileSystem().getSeparator(), "missing separator of of %s", destination.getFileSystem());
		Preconditions.checkNotNull(filter, "missing filter");
		Preconditions.checkNotNull(copyOptions, "missing copy options");
		// create copy visitor
		return new ConditionalVisitor<Path>(new CopyRecursive(destination, sourceBase, copyOptions), filter, FileVisitResult.CONTINUE, FileVisitResult.SKIP_SUBTREE);
	}
}
