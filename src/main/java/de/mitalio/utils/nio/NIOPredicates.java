package de.mitalio.utils.nio;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Predicate;

import java.nio.file.Path;

/**
 * Predicates for NIO2.
 */
public final class NIOPredicates {
	
	private NIOPredicates() {}
	
	/**
	 * Shared stateless instances. A null input throws instead of yielding false. isDirectory and
	 * isRegularFile follow symlinks by default.
	 */
	private static final Predicate<Path> IS_DIRECTORY =
			new Predicate<Path>() {
				
				@Override
				public boolean apply (Path input) {
					checkNotNull(input, "missing path to check");
					return java.nio.file.Files.isDirectory(input);
				}
			};
			
	/**
	 * Regular file excludes directories and other special files. A symlink counts as its target.
	 */
	private static final Predicate<Path> IS_REGULAR_FILE =
			new Predicate<Path>() {
				
				@Override
				public boolean apply (Path input) {
					checkNotNull(input, "missing path to check");
					return java.nio.file.Files.isRegularFile(input);
				}
			};
			
	/**
	 * {@link Predicate} that checks if the argument is a directory.
	 * This basically invokes {@link java.nio.file.Files#isDirectory(Path, java.nio.file.LinkOption...)}.
	 * 
	 * @return {@link Predicate} that checks if the argument is a directory
	 */
	public static Predicate<Path> isDirectory () {
		return IS_DIRECTORY;
	}
	
	/**
	 * {@link Predicate} that checks if the argument is a regular file.
	 * This basically invokes {@link java.nio.file.Files#isRegularFile(Path, java.nio.file.LinkOption...)}.
	 * 
	 * @return {@link Predicate} that checks if the argument is a regular file
	 */
	public static Predicate<Path> isRegularFile () {
		return IS_REGULAR_FILE;
	}
	
}
