/*
 * Fluent builder for symlink nodes, where P is the parent builder's type that done() returns; each
 * setter returns SymlinkNodeBuilder<P> so calls can chain.
 */
package de.mitalio.updater.utils.dataobject;

import javax.annotation.Nullable;

public interface SymlinkNodeBuilder<P> extends TreeElementBuilder<SymlinkNodeBuilder<P>, P>
{
    public SymlinkNode build();

    public SymlinkNodeBuilder<P> targetLink(@Nullable final String targetLink);

    /**
     * Null is accepted here.
     */
    public SymlinkNodeBuilder<P> packaging(@Nullable final PackagingType packaging);
}
