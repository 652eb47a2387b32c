package de.mitalio.utils.filepermissions;

import com.google.common.base.Optional;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/* default */final class OptimizedFilePermissionDefinitionWrapper extends AbstractFilePermissionDefinitionImpl implements FilePermissionDefinition
{
	// -------------------------------------------------------------------------
	// Members
	// -------------------------------------------------------------------------

	/**
	 * The wrapped file access rights definition.
	 */
	private FilePermissionDefinition wrappedAccessRightDefinition;

	/**
	 * The wrapper wrapping the parent file access rights definition.
	 */
	private OptimizedFilePermissionDefinitionWrapper parentAccessRightDefinition;

	/**
	 * The list of all file access rights definitions which have the wrapped file access rights definition as parent.
	 */
	private List<OptimizedFilePermissionDefinitionWrapper> children;

	/**
	 * Flag to indicate that the cache has been filled.
	 */
	private boolean determinedHas2BeReadableCache;

	/**
	 * The cached readability flag value.
	 */
	private Boolean has2BeReadableCache;

	/**
	 * Flag to indicate that the cache has been filled.
	 */
	private boolean determinedHas2BeWritableCache;

	/**
	 * The cached writability flag value.
	 */
	private Boolean has2BeWritableCache;

	/**
	 * Flag to indicate that the cache has been filled.
	 */
	private boolean determinedHas2BeExecutableCache;

	/**
	 * The cached executability flag value.
	 */
	private Boolean has2BeExecutableCache;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	public OptimizedFilePermissionDefinitionWrapper(final FilePermissionDefinition wrappedAccessRightDefinition,
													final OptimizedFilePermissionDefinitionWrapper parentAccessRightDefinition)
	{
		// The parent is fixed at construction. The caches below start empty and are filled on
		// first use.
		this.wrappedAccessRightDefinition = wrappedAccessRightDefinition;
		this.parentAccessRightDefinition = parentAccessRightDefinition;
		this.children = new ArrayList<>();
		
		this.determinedHas2BeReadableCache = false;
		this.has2BeReadableCache = null;

		this.determinedHas2BeWritableCache = false;
		this.has2BeWritableCache = null;
		
		this.determinedHas2BeExecutableCache = false;
		this.has2BeExecutableCache = null;
	}

	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------

	/**
	 * Adds a children to the list of children of this wrapper instance.
	 */
	public void addChild(final OptimizedFilePermissionDefinitionWrapper child)
	{
		assert child != null;
		assert children != null;
		// These checks only run with assertions enabled; otherwise a duplicate child would be
		// added.
		assert !children.contains(child);

		children.add(child);
	}

	/**
	 * @return the tree size (the entire tree, not only this node).
	 */
	public int size()
	{
		// Counts this node plus all descendants; e.g. a root with two leaf children gives 3.
		int size = 1;

		for (final OptimizedFilePermissionDefinitionWrapper child : children)
		{
			size += child.size();
		}

		return size;
	}

	/**
	 * Converts a tree structure into a string representation.
	 *
	 * @param depth
	 *          the starting depth
	 * @return the string representation of the subtree.
	 */
	private String toString(final int depth)
	{
		final StringBuilder buffer = new StringBuilder();

		// One tab per level, so the logged tree shows its nesting.
		for (int index = 0; index < depth; index++)
		{
			buffer.append("\t");
		}
		buffer.append(super.toString());
		buffer.append("\n");

		for (final OptimizedFilePermissionDefinitionWrapper child : children)
		{
			buffer.append(child.toString(depth + 1));
		}

		return buffer.toString();
	}

	@Override
	public String toString()
	{
		return toString(0);
	}

	// -------------------------------------------------------------------------
	// Getter / Setter
	// -------------------------------------------------------------------------

	public OptimizedFilePermissionDefinitionWrapper getParentAccessRightDefinition()
	{
		return parentAccessRightDefinition;
	}

	public void setParentAccessRightDefinition(final OptimizedFilePermissionDefinitionWrapper parentAccessRightDefinition)
	{
		this.parentAccessRightDefinition = parentAccessRightDefinition;
	}

	public List<OptimizedFilePermissionDefinitionWrapper> getChildren()
	{
		return children;
	}

	public void setChildren(final List<OptimizedFilePermissionDefinitionWrapper> children)
	{
		this.children = children;
	}
	
	// -------------------------------------------------------------------------
	// Overrides / Implements
	// -------------------------------------------------------------------------

	@Override
	public Pattern getFileFilterRegExp()
	{
		return wrappedAccessRightDefinition.getFileFilterRegExp();
	}

	@Override
	public Path getRoot()
	{
		return wrappedAccessRightDefinition.getRoot();
	}

	@Override
	public boolean isAdjustFilePermissions()
	{
		return wrappedAccessRightDefinition.isAdjustFilePermissions();
	}

	@Override
	public boolean checkDirectories()
	{
		return wrappedAccessRightDefinition.checkDirectories();
	}

	@Override
	public boolean checkFiles()
	{
		return wrappedAccessRightDefinition.checkFiles();
	}

	@Override
	public Optional<Boolean> has2BeWritable()
	{
		// Determine whether the current file has write protection
		if(wrappedAccessRightDefinition.has2BeWritable() != null)
		{
			// A non-null value from the wrapped definition, even an absent Optional, is used as
			// is. Only null means the value is inherited from the parent.
			return wrappedAccessRightDefinition.has2BeWritable();
		}
		else
		{
			// Is the a parent definition available?
			if (parentAccessRightDefinition != null) {
				// Update the cache iff required
				if (!determinedHas2BeWritableCache) {
					// The parent's value is read once and cached, so later changes to the parent
					// are not seen. The parent resolves its own value the same way, so the lookup
					// climbs until some definition provides one.
					has2BeWritableCache = parentAccessRightDefinition.has2BeWritable().orNull();
					determinedHas2BeWritableCache = true;
				}
				
				return Optional.fromNullable(has2BeWritableCache);
			}
			else
			{
				// Only the tree root can reach this branch, because every other node is created
				// with a parent.
				return null;
			}
		}
	}

	@Override
	public Optional<Boolean> has2BeReadable()
	{
		// Determine whether the current file has read protection
		if(wrappedAccessRightDefinition.has2BeReadable() != null)
		{
			return wrappedAccessRightDefinition.has2BeReadable();
		}
		else
		{
			// Is the a parent definition available?
			if (parentAccessRightDefinition != null) {
				// Update the cache iff required
				if (!determinedHas2BeReadableCache) {
					// Same one-time caching of the parent's value as for writability.
					has2BeReadableCache = parentAccessRightDefinition.has2BeReadable().orNull();
					determinedHas2BeReadableCache = true;
				}
				
				return Optional.fromNullable(has2BeReadableCache);
			}
			else
			{
				return null;
			}
		}
	}

	@Override
	public Optional<Boolean> has2BeExecutable()
	{
		// Determine whether the current file has execute protection
		if(wrappedAccessRightDefinition.has2BeExecutable() != null)
		{
			return wrappedAccessRightDefinition.has2BeExecutable();
		}
		else
		{
			// Is the a parent definition available?
			if (parentAccessRightDefinition != null) {
				// Update the cache iff required
				if (!determinedHas2BeExecutableCache) {
					// Same one-time caching of the parent's value as for writability.
					has2BeExecutableCache = parentAccessRightDefinition.has2BeExecutable().orNull();
					determinedHas2BeExecutableCache = true;
				}
				
				return Optional.fromNullable(has2BeExecutableCache);
			}
			else
			{
				return null;
			}
		}
	}
}
