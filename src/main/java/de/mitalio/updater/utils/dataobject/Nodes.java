package de.mitalio.updater.utils.dataobject;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that check and search trees of Node by their DOI paths. The class cannot be
 * instantiated.
 */
public final class Nodes
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Nodes.class);

    public static final void checkTreeIntegrity(final Node root) throws BrokenTreeException
    {
        Preconditions.checkNotNull(root, "missing root");

        // The root has neither parent nor parent path, so both are passed as null.
        checkTreeIntegrityRecursive(null, root, null);
    }

    /**
     *
     * @param parent
     *            The parent of node. May be null for checking the root node.
     * @param node
     *            The direct child of parent
     * @param parentPath
     *            The path of parent. May be null for checking the root node.
     * @throws BrokenTreeException
     */
    private static final void checkNodeIntegrity(@Nullable final Node parent, final Node node,
            @Nullable final String parentPath) throws BrokenTreeException
    {
        Preconditions.checkNotNull(node, "missing node");

        // A null parent path is only accepted together with a null parent. The root then passes
        // without any path checks.
        if (parentPath == null)
        {
            if (parent != null)
            {
                throw new BrokenTreeException(parent, node);
            }
        }
        else
        {
            if (parentPath.isEmpty())
            {
                throw new BrokenTreeException(parent, node);
            }

            final String nodePath = node.getDOIPath();
            // A null child path is rejected here, before startsWith is called on it.
            if (node.getDOIPath() == null)
            {
                throw new BrokenTreeException(parent, node);
            }

            if (!node.getDOIPath().startsWith(parentPath))
            {
                throw new BrokenTreeException(parent, node);
            }

            // The child path must be strictly longer than the parent path, so a child can never
            // repeat its parent's path.
            if (nodePath.length() <= parentPath.length())
            {
                throw new BrokenTreeException(parent, node);
            }

            // Skips the parent path plus one separator character. For example, parent "a/b" and
            // child "a/b/c" leave "c". Any further "/" means the node is deeper than a direct
            // child.
            final String relativeNodePath = nodePath.substring(parentPath.length() + 1);
            if (nodePath.charAt(parentPath.length()) != '/' || relativeNodePath.isEmpty()
                    || relativeNodePath.contains("/"))
            {
                throw new BrokenTreeException(parent, node);
            }
        }
    }

    /**
     *
     * @param parent
     *            The parent of node. May be null for checking the root
     *            node.
     * @param node
     *            The direct child of parent
     * @param parentPath
     *            The path of parent. May be null for checking the root
     *            node.
     * @throws BrokenTreeException
     */
    private static final void checkTreeIntegrityRecursive(@Nullable final Node parent, final Node node,
            @Nullable final String parentPath) throws BrokenTreeException
    {
        Preconditions.checkNotNull(node, "missing node");

        checkNodeIntegrity(parent, node, parentPath);

        // Each child is checked only against its direct parent's path. The recursion depth equals
        // the tree depth.
        final String nodePath = node.getDOIPath();
        for (final Node child : node.getChildren())
        {
            checkTreeIntegrityRecursive(node, child, nodePath);
        }
    }

    /**
     *
     * @param haystack
     *            The structure (tree) to search in. Must not be
     *            <code>null</code>.
     * @param needle
     *            The DOI that identifies the sought tree node. Must not be
     *            <code>null</code>.
     * @return the node with the requested doi path relative to haystack
     * @throws NoSuchNodeException
     */
    public static final Node findSubtree(final Node haystack, final DOI needle) throws NoSuchNodeException
    {
        Preconditions.checkNotNull(haystack, "missing haystack");
        Preconditions.checkNotNull(needle, "missing needle");

        // findSubtree is the throwing form of searchSubtree. An empty result becomes
        // NoSuchNodeException.
        final Optional<Node> node = searchSubtree(haystack, needle);
        if (node.isPresent())
        {
            return node.get();
        }
        else
        {
            throw new NoSuchNodeException();
        }
    }

    /**
     *
     * @param haystack
     *            The structure (tree) to search in. Must not be
     *            <code>null</code>.
     * @param needle
     *            The relative path of the requested subtree. It always has
     *            to be relative. Must not be <code>null</code>.
     * @return the sub tree under haystack identified by needle.
     * @throws NoSuchNodeException
     */
    public static final Node findSubtree(final Node haystack, final Path needle) throws NoSuchNodeException
    {
        Preconditions.checkNotNull(haystack, "missing haystack");
        Preconditions.checkNotNull(needle, "missing needle");

        final Optional<Node> node = searchSubtree(haystack, needle);
        if (node.isPresent())
        {
            return node.get();
        }
        else
        {
            throw new NoSuchNodeException();
        }
    }

    /**
     *
     * @param haystack
     *            The structure (tree) to search in. Must not be
     *            <code>null</code>.
     * @param needle
     *            The relative path of the requested subtree. Must not be
     *            <code>null</code>.
     * @return the sub tree under haystack identified by needle.
     * @throws NoSuchNodeException
     */
    public static final Node findSubtree(final Node haystack, final String[] needle) throws NoSuchNodeException
    {
        Preconditions.checkNotNull(haystack, "missing haystack");
        Preconditions.checkNotNull(needle, "missing needle");

        final Optional<Node> node = searchSubtree(haystack, needle);
        if (node.isPresent())
        {
            return node.get();
        }
        else
        {
            throw new NoSuchNodeException();
        }
    }

    /**
     *
     * @param haystack
     *            The structure (tree) to search in. Must not be
     *            <code>null</code>.
     * @param needle
     *            The DOI that identifies the sought tree node. Must not be
     *            <code>null</code>.
     * @return the node with the requested doi path relative to haystack
     */
    public static final Optional<Node> searchSubtree(final Node haystack, final DOI needle)
    {
        Preconditions.checkNotNull(haystack, "missing haystack");
        Preconditions.checkNotNull(needle, "missing needle");

        // The DOI is turned into a file path and then searched like any relative path.
        final Path doiPath = Paths.get(needle.getAsFilePathString());

        return searchSubtree(haystack, doiPath);
    }

    /**
     *
     * @param haystack
     *            The structure (tree) to search in. Must not be
     *            <code>null</code>.
     * @param needle
     *            The relative path of the requested subtree. It always has
     *            to be relative. Must not be <code>null</code>.
     * @return the sub tree under haystack identified by needle.
     */
    public static final Optional<Node> searchSubtree(final Node haystack, final Path needle)
    {
        Preconditions.checkNotNull(haystack, "missing haystack");
        Preconditions.checkNotNull(needle, "missing needle");
        // Absolute paths are rejected because segments are matched from the top of the tree
        // downwards.
        Preconditions.checkArgument(!needle.isAbsolute(), "needle has to be relative but %s is not", needle);

        // Splits on the needle's own file system separator, so "a/b/c" on Unix gives
        // ["a","b","c"]. An empty path yields one empty segment, not zero segments.
        final Iterable<String> pathSegments = Splitter.on(needle.getFileSystem().getSeparator())
                .split(needle.toString());
        return searchSubtree(haystack, Iterables.toArray(pathSegments, String.class));
    }

    /**
     *
     * @param haystack
     *            The structure (tree) to search in. Must not be
     *            <code>null</code>.
     * @param needle
     *            The relative path of the requested subtree. Must not be
     *            <code>null</code>.
     * @return the sub tree under haystack identified by needle.
     */
    public static final Optional<Node> searchSubtree(final Node haystack, final String[] needle)
    {
        Preconditions.checkNotNull(haystack, "missing haystack");
        Preconditions.checkNotNull(needle, "missing needle");

        return searchSubtree(haystack, 0, needle);
    }

    /**
     * Search the haystack's children for a certain needle.
     *
     * @param haystack
     *            The searched node whose children are checked. Must not
     *            be <code>null</code>.
     * @param haystackPathIndex
     *            The index of the path segment in needle that is compared
     *            with the children. Has to be greater or equal zero.
     * @param needle
     *            The searched path. Must not be <code>null</code>
     * @return the sub tree under haystack identified by needle.
     */
    public static final Optional<Node> searchSubtree(final Node haystack, final int haystackPathIndex,
            final String[] needle)
    {
        Preconditions.checkNotNull(haystack, "missing haystack");
        Preconditions.checkNotNull(needle, "missing needle");
        Preconditions.checkArgument(haystackPathIndex >= 0, "invalid haystackPathIndex: %s", haystackPathIndex);

        // An empty segment array addresses the haystack itself.
        if (needle.length == 0)
        {
            return Optional.of(haystack);
        }

        final String[] haystackPathSegments = haystack.getPathSegments();
        // If the haystack's own segments are a prefix of the needle, matching resumes after them.
        // For example, haystack ["a","b"] and needle ["a","b","c"] continue at index 2.
        if (needleOverlapsHaystack(haystackPathSegments, needle))
        {
            return searchSubtreeWithoutOverlappingCheck(haystack, haystackPathSegments.length, needle);
        }
        return searchSubtreeWithoutOverlappingCheck(haystack, haystackPathIndex, needle);
    }

    private static final boolean needleOverlapsHaystack(final String[] haystack, final String[] needle)
    {
        Preconditions.checkNotNull(haystack, "missing haystack");
        Preconditions.checkNotNull(needle, "missing needle");

        // A haystack without segments never counts as a prefix. A needle shorter than the haystack
        // cannot contain it.
        if (haystack.length == 0 || needle.length < haystack.length)
        {
            return false;
        }

        for (int index = 0; index < haystack.length; index++)
        {
            if (!haystack[index].equals(needle[index]))
            {
                return false;
            }
        }
        return true;
    }

    private static final Optional<Node> searchSubtreeWithoutOverlappingCheck(final Node haystack,
            final int haystackPathIndex, final String[] needle)
    {
        Preconditions.checkNotNull(haystack, "missing haystack");
        Preconditions.checkNotNull(needle, "missing needle");
        Preconditions.checkArgument(haystackPathIndex >= 0, "invalid haystackPathIndex: %s", haystackPathIndex);

        // The haystack is the result only when its full segment array equals the needle.
        if (Arrays.deepEquals(haystack.getPathSegments(), needle))
        {
            return Optional.of(haystack);
        }

        if (haystack.hasChildren())
        {
            for (final Node child : haystack.getChildren())
            {
                // Children with too few segments to hold this index are skipped.
                if (haystackPathIndex < child.getPathSegments().length)
                {
                    final String childSegment = child.getPathSegments()[haystackPathIndex];
                    final String needleSegment = needle[haystackPathIndex];
                    if (childSegment.equals(needleSegment))
                    {
                        // Descends into the first matching child only, so siblings are not tried
                        // if that branch fails. The index is passed unchanged, and the prefix
                        // check in searchSubtree moves it forward.
                        return searchSubtree(child, haystackPathIndex, needle);
                    }
                }
            }

            return Optional.empty();
        }
        else
        {
            return Optional.empty();
        }
    }

    private Nodes()
    {
        // Also stops instantiation through reflection.
        throw new AssertionError("no instance");
    }
}
