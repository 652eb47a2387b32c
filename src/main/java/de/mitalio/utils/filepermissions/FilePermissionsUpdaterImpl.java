package de.mitalio.utils.filepermissions;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.mitalio.utils.nio.PosixFilePermissions;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalINIConfiguration;
import org.apache.commons.configuration.SubnodeConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of the {@link FilePermissionsUpdater}.
 */
/* default */final class FilePermissionsUpdaterImpl implements FilePermissionsUpdater
{
	// -------------------------------------------------------------------------
	// CONSTANTS
	// -------------------------------------------------------------------------

	/**
	 * The used logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(FilePermissionsUpdaterImpl.class);

	/**
	 * The key which needs to be used for the application root folder.
	 */
	private static final String CONFIG_KEY_PATH = "path";

	/**
	 * The key which needs to be used for the regular expression for include/exclude handling.
	 */
	private static final String CONFIG_KEY_REGEXP = "regexp";

	/**
	 * The key which needs to be used to enable the adjustment of file permissions.
	 */
	private static final String CONFIG_KEY_UPDATE = "update";

	/**
	 * The key which needs to be used for the writable protection flag.
	 */
	private static final String CONFIG_KEY_WRITABLE = "w";

	/**
	 * The key which needs to be used for the readable protection flag.
	 */
	private static final String CONFIG_KEY_READABLE = "r";

	/**
	 * The key which needs to be used for the executable protection flag.
	 */
	private static final String CONFIG_KEY_EXECUTABLE = "x";

	/**
	 * The key which needs to be used for the read file access rights check flag switch.
	 */
	private static final String CONFIG_KEY_CHECKFILES = "checkfiles";

	/**
	 * The key which needs to be used for the read directory access rights check flag switch.
	 */
	private static final String CONFIG_KEY_CHECKFOLDERS = "checkfolders";

	// -------------------------------------------------------------------------
	// Public methods
	// -------------------------------------------------------------------------

	@Override
	public Collection<FilePermissionDefinition> parseDefinitionFile(final Path definitionFile) throws ConfigurationException
	{
		Preconditions.checkNotNull(definitionFile);
		Preconditions.checkArgument(Files.exists(definitionFile));
		Preconditions.checkArgument(Files.isRegularFile(definitionFile));
		
		LOGGER.info("Parsing access right definition file: '{}'", definitionFile);

		try
		{
			// The raw content is logged before parsing. A read failure here is only logged, and
			// the parse below still runs.
			LOGGER.info("{}", Files.readAllLines(definitionFile, Charsets.UTF_8));
		}
		catch (final IOException e)
		{
			LOGGER.warn("Exception thrown while reading accessright definition file: '{}'", definitionFile.toString());
		}

		final Collection<FilePermissionDefinition> definition = new ArrayList<>();

		// Each INI section yields one definition, in section order.
		final HierarchicalINIConfiguration parsedSourceFile = new HierarchicalINIConfiguration(definitionFile.toFile());
		for (final java.lang.Object sectionKey : parsedSourceFile.getSections())
		{
			final SubnodeConfiguration singleDefinitionSubsetConfiguration = parsedSourceFile.getSection((String) sectionKey);

			LOGGER.info("sectionKey='{}'", sectionKey);

			// Defaults for missing keys: path falls back to an empty path, regexp to ".*", and
			// update, checkfiles and checkfolders to false. A section without checkfiles or
			// checkfolders therefore never touches any entry.
			final Path root = Paths.get(singleDefinitionSubsetConfiguration.getString(CONFIG_KEY_PATH, ""));
			final Pattern regExp = Pattern.compile(singleDefinitionSubsetConfiguration.getString(CONFIG_KEY_REGEXP, ".*"));
			final boolean performUpdate = singleDefinitionSubsetConfiguration.getBoolean(CONFIG_KEY_UPDATE, false);
			// A missing r, w or x key yields null, which is passed on to the permissions factory
			// as is.
			final Boolean has2BeReadable = singleDefinitionSubsetConfiguration.getBoolean(CONFIG_KEY_READABLE, null);
			final Boolean has2BeWritable = singleDefinitionSubsetConfiguration.getBoolean(CONFIG_KEY_WRITABLE, null);
			final Boolean has2BeExecutable = singleDefinitionSubsetConfiguration.getBoolean(CONFIG_KEY_EXECUTABLE, null);
			final boolean checkFiles = singleDefinitionSubsetConfiguration.getBoolean(CONFIG_KEY_CHECKFILES, false);
			final boolean checkDirectories = singleDefinitionSubsetConfiguration.getBoolean(CONFIG_KEY_CHECKFOLDERS, false);

			final FilePermissionDefinition singleDefinition = new FilePermissionDefinitionImpl(performUpdate,
					FilePermissionsFactory.INSTANCE.newFilePermissions(has2BeReadable, has2BeWritable, has2BeExecutable),
					root,
					regExp,
					checkFiles,
					checkDirectories);
			LOGGER.info("Parsed new access right definition from file='{}': '{}'", definitionFile, singleDefinition);
			definition.add(singleDefinition);
		}
		
		return definition;
	}

	// -------------------------------------------------------------------------
	// Private methods
	// -------------------------------------------------------------------------

	/**
	 * Integrates a given toIntegrate node into the optimization tree.
	 *
	 * @param root
	 *          the root wrapper definition
	 * @param toIntegrate
	 *          the definition which needs to be integrated into the tree
	 */
	private void integrateInOptimizationTree(final OptimizedFilePermissionDefinitionWrapper root, final FilePermissionDefinition toIntegrate)
		throws IOException
	{
		int index = 0;
		OptimizedFilePermissionDefinitionWrapper child = null;
		if (root.getChildren().size() > 0)
		{
			// Iterate over all children and exit after the first success.
			while ((child == null) || ((index < root.getChildren().size()) && !isFileChildOfFile(toIntegrate.getRoot(), child.getRoot())))
			{
				child = root.getChildren().get(index++);
			}
		}

		if ((child != null) && isFileChildOfFile(toIntegrate.getRoot(), child.getRoot()))
		{
			integrateInOptimizationTree(child, toIntegrate);
		}
		else
		{
			// Nesting depends on insertion order: a definition is only placed under one inserted
			// earlier. A broader definition inserted after a narrower one therefore ends up as its
			// sibling.
			root.addChild(new OptimizedFilePermissionDefinitionWrapper(toIntegrate, root));
		}
	}

	/**
	 * Checks whether the first parameter denotes a file underneath the second parameter.
	 *
	 * @param potentialChild
	 *          the potential child file
	 * @param parent
	 *          the parent file
	 * @return true if the potentialChild lies underneath the parent.
	 */
	private boolean isFileChildOfFile(final Path potentialChild, final Path parent) throws IOException
	{
		boolean result = false;

		if (parent != null)
		{
			// Equal paths do not count as nested, so two definitions with the same root become
			// siblings. Paths are compared by whole names; an empty root holds every path.
			if (!potentialChild.toString().equals(parent.toString()))
			{
				result = parent.toString().isEmpty() || potentialChild.startsWith(parent);
			}
		}

		return result;
	}

	/**
	 * Builds the access right definition optimization tree.
	 *
	 * @param permissionDefinitions
	 *          the access right definitions to build the tree from.
	 * @return the root of the optimization tree
	 */
	private OptimizedFilePermissionDefinitionWrapper prepareAccessRightDefinitions(final Iterable<FilePermissionDefinition> permissionDefinitions) throws IOException
	{
		Preconditions.checkNotNull(permissionDefinitions, "missing permissiondefinitions");

		// Initialize the optimization tree
		final OptimizedFilePermissionDefinitionWrapper root = new OptimizedFilePermissionDefinitionWrapper(new FilePermissionDefinitionImpl(
				false,
				FilePermissionsFactory.INSTANCE.dontCarePermissions(),
				null,
				Pattern.compile(".*"),
				true,
				true), null);
		// Integrate all access right definitions into the optimization tree.
		for (final FilePermissionDefinition definition : permissionDefinitions)
		{
			integrateInOptimizationTree(root, definition);
		}

		// Every definition becomes exactly one node, plus the synthetic root; e.g. three
		// definitions give a tree of size 4. permissionDefinitions is iterated twice, so it has to
		// be re-iterable.
		Preconditions.checkState(root.size() == Iterables.size(permissionDefinitions) + 1);
		LOGGER.debug("Successfully build optimized access-right-definition tree structure: \n{}", root);

		return root;
	}

	/**
	 * Determines the 'effective' access rights definition for the given file recursively using the given permission definition optimization tree.
	 *
	 * @param file
	 *          the file to determine the access rights for
	 * @param root
	 *          the root of the underlying file scan
	 * @param permissionDefinitionRoot
	 *          the optimized permission definition tree
	 * @return the effective permission definition for the file
	 */
	private FilePermissionDefinition determineEffectiveAccessRight4FileRecursive(final Path file, final Path root, final OptimizedFilePermissionDefinitionWrapper permissionDefinitionRoot)
	{
		FilePermissionDefinition result = null;

		if (permissionDefinitionRoot != null)
		{
			final Path permissionDefinitionRootFile = permissionDefinitionRoot.getRoot();
			final Path relativeFilePath = root.relativize(file);
			// Definition roots are compared with the path relative to the scan root, so they have
			// to be written relative to it. The synthetic tree root has a null root and matches
			// every file, so the top-level call never returns null.
			if (permissionDefinitionRootFile == null || permissionDefinitionRootFile.toString().isEmpty()
					|| relativeFilePath.startsWith(permissionDefinitionRootFile))
			{
				result = permissionDefinitionRoot;

				// Determine within the children of the permissionDefinitionRoot.
				FilePermissionDefinition recursionResult = null;
				int index = 0;
				// Children are tried in insertion order and the first matching child wins. Its
				// deepest matching descendant becomes the result; if no child matches, this node
				// stays the result.
				while (recursionResult == null && (index < permissionDefinitionRoot.getChildren().size()))
				{
					recursionResult = determineEffectiveAccessRight4FileRecursive(
							file,
							root,
							permissionDefinitionRoot.getChildren().get(index++));
				}

				if (recursionResult != null)
				{
					result = recursionResult;
				}
			}
		}

		return result;
	}

	/**
	 * Determines the 'effective' permissions definition for the given file using the given permission definition optimization tree.
	 *
	 * @param file
	 *          the file to determine the access rights for
	 * @param root
	 *          the root of the underlying file scan
	 * @param accessRightDefinitionRoot
	 *          the optimized permission definition tree
	 * @return the effective permission definition for the file
	 */
	private FilePermissionDefinition determineEffectivePermissionDefinition(final Path file, final Path root, final OptimizedFilePermissionDefinitionWrapper accessRightDefinitionRoot)
	{
		final FilePermissionDefinition result = determineEffectiveAccessRight4FileRecursive(
				file,
				root,
				accessRightDefinitionRoot);

		return result;
	}

	/**
	 * Applies the file permission definitions the read permission to the given file using the file permission schema. Precondition: permissionDefinition has to be not null!
	 *
	 * @param file
	 *          the file to apply the permission
	 * @param permissionDefinition
	 *          the permission definition to apply
	 * @return true, in case the permission was successfully applied to the file
	 */
	private boolean applyReadPermissionFromAccessRightDefinition2File(final Path file, final FilePermissionDefinition permissionDefinition) throws IOException
	{
		Preconditions.checkNotNull(file, "missing file");
		Preconditions.checkNotNull(permissionDefinition, "missing permissionDefinition");

		boolean result = false;

		// An absent flag means readability is not checked and counts as success.
		if (!permissionDefinition.has2BeReadable().isPresent())
		{
			LOGGER.debug("Readability of {} does not need to be checked.", file);
			result = true;
		}
		else
		{
			// Files.isReadable checks access for the running process; only a mismatch with the
			// required value leads to a change.
			if (Files.isReadable(file) == permissionDefinition.has2BeReadable().get())
			{
				LOGGER.debug("{} is readable, which is correct.", file);
				result = true;
			}
			else
			{
				// Without update enabled, a mismatch is only logged and the check fails.
				if (permissionDefinition.isAdjustFilePermissions())
				{
					try
					{
						if (permissionDefinition.has2BeReadable().get())
						{
							de.mitalio.utils.nio.Files.addPosixFilePermissionsIfSupported(file, PosixFilePermissions.getAllRead());
						}
						else
						{
							de.mitalio.utils.nio.Files.removePosixFilePermissionsIfSupported(file, PosixFilePermissions.getAllRead());
						}
						result = true;
					}
					catch (final SecurityException e)
					{
						LOGGER.error("Unable to set read permission of {} to {}", file, permissionDefinition, e);
						throw new IOException("Unable to set read permission of " + file, e);
					}
				}
				else
				{
					LOGGER.warn("{} is not readable but should be.", file);
				}
			}
		}

		return result;
	}

	/**
	 * Applies the file permission definitions the write permission to the given file using the file permission schema. Precondition: permissionDefinition has to be not null!
	 *
	 * @param file
	 *          the file to apply the permission
	 * @param permissionDefinition
	 *          the permission definition to apply
	 * @return true, in case the permission was successfully applied to the file
	 */
	private boolean applyWritePermissionFromAccessRightDefinition2File(final Path file, final FilePermissionDefinition permissionDefinition) throws IOException
	{
		Preconditions.checkNotNull(file, "missing file");
		Preconditions.checkNotNull(permissionDefinition, "missing permissionDefinition");

		boolean result = false;

		if (!permissionDefinition.has2BeWritable().isPresent())
		{
			LOGGER.debug("Writability of {} does not need to be checked.", file);
			result = true;
		}
		else
		{
			if (Files.isWritable(file) == permissionDefinition.has2BeWritable().get())
			{
				LOGGER.debug("{} is writable, which is correct.", file);
				result = true;
			}
			else
			{
				if (permissionDefinition.isAdjustFilePermissions())
				{
					try
					{
						if (permissionDefinition.has2BeWritable().get())
						{
							de.mitalio.utils.nio.Files.addPosixFilePermissionsIfSupported(file, PosixFilePermissions.getAllWrite());
						}
						else
						{
							de.mitalio.utils.nio.Files.removePosixFilePermissionsIfSupported(file, PosixFilePermissions.getAllWrite());
						}
						result = true;
					}
					catch (final SecurityException e)
					{
						LOGGER.error("Unable to set write permission of {} to {}", file, permissionDefinition, e);
						throw new IOException("Unable to set write permission of " + file, e);
					}
				}
				else
				{
					LOGGER.warn("{} is not writable but should be.", file);
				}
			}
		}

		return result;
	}

	/**
	 * Applies the file permission definitions the execute permission to the given file using the file permission schema. Precondition: permissionDefinition has to be not null!
	 *
	 * @param file
	 *          the file to apply the permission
	 * @param permissionDefinition
	 *          the permission definition to apply
	 * @return true, in case the permission was successfully applied to the file
	 */
	private boolean applyExecutionPermissionFromAccessRightDefinition2File(final Path file, final FilePermissionDefinition permissionDefinition) throws IOException
	{
		Preconditions.checkNotNull(file, "missing file");
		Preconditions.checkNotNull(permissionDefinition, "missing permissionDefinition");

		boolean result = false;

		if (!permissionDefinition.has2BeExecutable().isPresent())
		{
			LOGGER.debug("Executability of {} does not need to be checked.", file);
			result = true;
		}
		else
		{
			if (Files.isExecutable(file) == permissionDefinition.has2BeExecutable().get())
			{
				LOGGER.debug("{} is executable, which is correct.", file);
				result = true;
			}
			else
			{
				if (permissionDefinition.isAdjustFilePermissions())
				{
					try
					{
						if (permissionDefinition.has2BeExecutable().get())
						{
							de.mitalio.utils.nio.Files.addPosixFilePermissionsIfSupported(file, PosixFilePermissions.getAllExecute());
						}
						else
						{
							de.mitalio.utils.nio.Files.removePosixFilePermissionsIfSupported(file, PosixFilePermissions.getAllExecute());
						}
						result = true;
					}
					catch (final SecurityException e)
					{
						LOGGER.error("Unable to set execute permission of {} to {}", file, permissionDefinition, e);
						throw new IOException("Unable to set execute permission of " + file, e);
					}
				}
				else
				{
					LOGGER.warn("{} is not executable but should be.", file);
				}
			}
		}

		return result;
	}

	/**
	 * Applies the file permission definitions to the given file using the file permission schema.
	 *
	 * @param file
	 *          the file to apply the permission
	 * @param permissionDefinition
	 *          the permission definition to apply
	 * @return true, in case the permission was successfully applied to the file
	 */
	private boolean applyPermissionDefinition(final Path file, final FilePermissionDefinition permissionDefinition) throws IOException
	{
		Preconditions.checkNotNull(file, "missing file");
		Preconditions.checkNotNull(permissionDefinition, "missing permissionDefinition");

		boolean result = false;

		// Does the file need to be handled, and can be handled?
		// Has the files access permissions to be applied?
		if (Files.exists(file) && ((permissionDefinition.checkFiles() && Files.isRegularFile(file)) || (permissionDefinition.checkDirectories() && Files.isDirectory(file))))
		{
			LOGGER.debug("Going to apply '{}' to '{}'", permissionDefinition, file);
			// Does the file match the regexp?
			if (file.getFileName().toString().matches(permissionDefinition.getFileFilterRegExp().toString()))
			{
				LOGGER.debug("{} matches the required regular expression:", file, permissionDefinition.getFileFilterRegExp());
				// The three checks are chained with &&, so once the read check fails the write and
				// execute checks are skipped for this entry. Each check throws an IOException on a
				// SecurityException, which ends the whole run.
				result = applyReadPermissionFromAccessRightDefinition2File(file, permissionDefinition) &&
						applyWritePermissionFromAccessRightDefinition2File(file, permissionDefinition) &&
						applyExecutionPermissionFromAccessRightDefinition2File(file, permissionDefinition);
			}
			else
			{
				LOGGER.debug("{} does not match {}", file, permissionDefinition.getFileFilterRegExp());
				// Not matched by the filter -> no further checks required
				result = true;
			}
		}
		else
		{
			// A missing entry counts as a failure here, while an existing but ignored entry counts
			// as success.
			if (!Files.exists(file))
			{
				LOGGER.debug("{} does not exist.", file);
				// This may happen due to changes within the directory during execution
				result = false;
			}
			else
			{
				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug("Wont apply {} to " + file + " (isFile:{}, isDirectory:{}), because it has to be ignored.", permissionDefinition, Files.isRegularFile(file), Files.isDirectory(file));
				}
				// 'file == ignored' -> no further checks required
				result = true;
			}
		}

		if (LOGGER.isDebugEnabled())
		{
			if (result)
			{
				LOGGER.debug("Successfully applied access rights to {}", file);
			}
			else
			{
				LOGGER.debug("Failed to apply access rights to {}", file);
			}
		}

		return result;
	}

	/**
	 * Handles the specified directory.
	 *
	 * @param directory
	 *          the directory
	 * @param root
	 *          the root of the underlying file scan
	 * @param definition
	 *          the permission definition
	 * @return true, in case the directory was successfully handled, false otherwise
	 */
	private boolean handleDirectory(final Path directory, final Path root, final OptimizedFilePermissionDefinitionWrapper definition) throws IOException
	{
		// Preconditions
		Preconditions.checkNotNull(directory, "missing directory");
		Preconditions.checkNotNull(root, "missing root");
		Preconditions.checkNotNull(definition, "missing definition");
		Preconditions.checkArgument(Files.isDirectory(directory), "%s is no directory", directory);

		final FilePermissionDefinition accessRightDefinition = determineEffectivePermissionDefinition(directory, root, definition);
		// Cannot be null, because the tree root matches every path.
		Preconditions.checkState(accessRightDefinition != null);
		LOGGER.debug("{} -> {}", directory, accessRightDefinition);

		// Adjust the current filesystem entry
		return applyPermissionDefinition(directory, accessRightDefinition);
	}

	/**
	 * Handles the specified file.
	 *
	 * @param file
	 *          the file to handle
	 * @param root
	 *          the root of the underlying file scan
	 * @param definition
	 *          the permission definition
	 * @return true, in case the file was successfully handled, false otherwise
	 */
	private boolean handleFile(final Path file, final Path root, final OptimizedFilePermissionDefinitionWrapper definition) throws IOException
	{
		Preconditions.checkNotNull(file, "missing file");
		Preconditions.checkNotNull(root, "missing root");
		Preconditions.checkNotNull(definition, "missing definition");
		Preconditions.checkArgument(Files.isRegularFile(file), "%s is no file", file);

		final FilePermissionDefinition accessRightDefinition = determineEffectivePermissionDefinition(file, root, definition);
		Preconditions.checkState(accessRightDefinition != null);
		LOGGER.debug("{} -> {}", file, accessRightDefinition);

		// Adjust the current filesystem entry
		return applyPermissionDefinition(file, accessRightDefinition);
	}

	// -------------------------------------------------------------------------
	// Methods from FilePermissionsUpdater
	// -------------------------------------------------------------------------

	@Override
	public boolean applyRecursive(final Path root4check, final Iterable<FilePermissionDefinition> accessRightDefinitions) throws IOException
	{
		Preconditions.checkNotNull(root4check, "missing root4check");
		Preconditions.checkNotNull(accessRightDefinitions, "missing accessRightDefinitions");

		LOGGER.info("Start checking access-rights for '{}' using this definitions: {}", root4check, accessRightDefinitions);

		// Optimization
		final OptimizedFilePermissionDefinitionWrapper optimized = prepareAccessRightDefinitions(accessRightDefinitions);

		// Adjust recursiv
		return applyPermissionDefinitionRecursive(root4check, root4check, optimized);
	}

	/**
	 * Applies the specified {@link FilePermissionDefinition}s recursively to the given unterlying file system.
	 *
	 * @param file
	 *          the file to apply the rights to
	 * @param root
	 *          the root of the underlying scan
	 * @param definition
	 *          the permission definition to apply
	 * @return true, in case the permission was successfully applied to the underlying file system, false otherwise
	 */
	private boolean applyPermissionDefinitionRecursive(final Path file, final Path root, final OptimizedFilePermissionDefinitionWrapper definition) throws IOException
	{
		Preconditions.checkNotNull(file, "missing file");
		Preconditions.checkNotNull(root, "missing root");
		Preconditions.checkNotNull(definition, "missing definition");

		boolean result = true;

		if (Files.exists(file))
		{
			// Does the current entry require any action?
			if (Files.isDirectory(file))
			{
				// The directory itself is handled before its children, and a failure here skips
				// its whole subtree.
				result = handleDirectory(file, root, definition);

				// Get all children
				try (final DirectoryStream<Path> stream = Files.newDirectoryStream(file))
				{
					// Get some control for the unchecked iterator
					final List<Path> children = ImmutableList.copyOf(stream);
					// Does the current entry have children?
					if (children != null && !isLinkToAncestor(file, root))
					{
						int childIndex = 0;
						// Try to forward the operation to all direct children iff required.
						while (result && (childIndex < children.size()))
						{
							// Continue recursion!
							result = applyPermissionDefinitionRecursive(children.get(childIndex++), root, definition);
						}
					}
					else
					{
						LOGGER.debug("{} does not list any file.", file);
					}
				}
			}
			else
			{
				result = handleFile(file, root, definition);
			}
		}
		else
		{
			LOGGER.debug("{} does not exist.", file);
			// A scan root or child that has vanished counts as success, unlike in
			// applyPermissionDefinition.
			result = true;
		}

		return result;
	}

	/**
	 * Checks whether the given directory is a symbolic link to one of its ancestors within the scan.
	 *
	 * @param directory
	 *          the directory to check
	 * @param root
	 *          the root of the underlying scan
	 * @return true if the directory is a link to one of its ancestors
	 */
	private boolean isLinkToAncestor(final Path directory, final Path root) throws IOException
	{
		if (Files.isSymbolicLink(directory))
		{
			for (Path ancestor = directory.getParent(); ancestor != null && ancestor.startsWith(root); ancestor = ancestor.getParent())
			{
				if (Files.isSameFile(directory, ancestor))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean applyRecursive(final Path root4check, final FilePermissionDefinition... permissionDefinitions) throws IOException
	{
		return applyRecursive(
				Preconditions.checkNotNull(root4check, "missing root4check"),
				Arrays.asList(Preconditions.checkNotNull(permissionDefinitions, "missing permission definitions")));
	}

	@Override
	public boolean applyToPathList(final Path root, final Iterable<Path> pathList, final FilePermissionDefinition... permissionDefinitions) throws IOException
	{
		Preconditions.checkNotNull(permissionDefinitions, "missing access right definition");
		Preconditions.checkNotNull(root, "missing root");
		Preconditions.checkNotNull(pathList, "missing pathlist");

		return applyToPathList(
				root,
				pathList,
				ImmutableList.copyOf(permissionDefinitions));
	}

	@Override
	public boolean applyToPathList(final Path root, final Iterable<Path> pathList, final Iterable<FilePermissionDefinition> permissionDefinitions) throws IOException
	{
		Preconditions.checkNotNull(permissionDefinitions, "missing access right definition");
		Preconditions.checkNotNull(root, "missing root");
		Preconditions.checkNotNull(pathList, "missing pathlist");
		// Perform the work
		final OptimizedFilePermissionDefinitionWrapper optimized = prepareAccessRightDefinitions(permissionDefinitions);

		boolean result = true;
		// With no definitions or no paths nothing is applied and the result is true. Unlike
		// applyRecursive, every path is processed even after a failure, and paths that do not
		// exist are skipped without affecting the result.
		if ((Iterables.size(permissionDefinitions) > 0) && (Iterables.size(pathList) > 0))
		{
			for (final Path path : pathList)
			{
				if (Files.exists(path))
				{
					// Determine the effective permission definition for the current one.
					final FilePermissionDefinition effectivePermissionDefinition = determineEffectivePermissionDefinition(path, root, optimized);
					Preconditions.checkState(effectivePermissionDefinition != null);
					LOGGER.debug("{} -> {}", path, effectivePermissionDefinition);

					// Apply the permission definition
					if (!applyPermissionDefinition(path, effectivePermissionDefinition))
					{
						result = false;
					}
				}
			}
		}
		else
		{
			LOGGER.info("No permission definitions / paths given: nothing to do");
		}

		return result;
	}
}
