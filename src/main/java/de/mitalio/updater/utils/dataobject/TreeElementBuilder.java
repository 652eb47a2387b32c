package de.mitalio.updater.utils.dataobject;

import java.util.List;

import javax.annotation.Nullable;

/**
 *
 * @param <B>
 *            The interface of the concrete builder in an inheritance chain
 * @param <P>
 *            The type of the parent's builder
 */
public interface TreeElementBuilder<B extends TreeElementBuilder<B, P>, P>
{
    B doiPath(@Nullable final String doiPath);

    String getDoiPath();

    /**
     * The checksum builder is typed with B, so it leads back to this builder.
     */
    ChecksumBuilder<B> unarchivedContentChecksum();

    List<ChecksumBuilder<B>> getChecksumBuilders();

    /**
     * Returns the parent's builder of type P. It declares NoOwnerError when there is no owner.
     */
    P done() throws NoOwnerError;
}
