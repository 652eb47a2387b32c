/*
 * Common fluent builder state for nodes: an optional owner to return to, the packaging, the path,
 * and the checksum builders that a node turns into its unarchived checksums. Setters return the
 * concrete builder through self(), so chained calls keep the subclass type. Each checksum builder
 * it hands out has this builder as its owner, so that builder's done() leads back here.
 */
package de.mitalio.updater.utils.dataobject.jaxb;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import de.mitalio.updater.utils.dataobject.ChecksumBuilder;
import de.mitalio.updater.utils.dataobject.NoOwnerError;
import de.mitalio.updater.utils.dataobject.PackagingType;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * P is the type done() returns and Q is the concrete builder that setters return. R is the type
 * checksum builders hand back from their own done(); Q extends R so that self() can be their
 * owner.
 */
abstract class JAXBAbstractNodeBuilder<P, Q extends R, R> {

    private final @Nullable P owner;

    private @Nullable PackagingType packaging = null;
    private @Nullable String doiPath = null;
    private final List<ChecksumBuilder<R>> checksumBuilders = Lists.newArrayList();

    public JAXBAbstractNodeBuilder(@Nullable final P owner) {
        this.owner = owner;
    }

    /**
     * Builders made without an owner have nothing to go back to and throw NoOwnerError.
     */
    public final P done() {
        if (this.owner == null) {
            throw new NoOwnerError();
        }

        return this.owner;
    }

    public final List<ChecksumBuilder<R>> getChecksumBuilders() {
        return Collections.unmodifiableList(this.checksumBuilders);
    }

    /**
     * The new checksum builder is stored before it is returned, so its type and hex can still be
     * set afterwards; they are read only when the node is built.
     */
    public final ChecksumBuilder<R> unarchivedContentChecksum() {
        final JAXBChecksumBuilder<R> checksumBuilder = new JAXBChecksumBuilder<>(self());
        this.checksumBuilders.add(checksumBuilder);

        return checksumBuilder;
    }

    public MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this)
                .add("packaging", this.packaging)
                .add("doiPath", this.doiPath);
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }

    /**
     * Only packaging and path take part, so builders that differ only in owner or checksums are
     * equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.packaging, this.doiPath);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof JAXBAbstractNodeBuilder<?,?,?>)) {
            return false;
        }

        final JAXBAbstractNodeBuilder<?,?,?> other = (JAXBAbstractNodeBuilder<?,?,?>) obj;

        return Objects.equals(this.packaging, other.packaging) &&
               Objects.equals(this.doiPath, other.doiPath);
    }

    final Optional<PackagingType> getPackaging() {
        return Optional.ofNullable(this.packaging);
    }

    /**
     * Null is accepted here; the node constructor rejects a missing packaging at build time.
     */
    public final Q packaging(@Nullable final PackagingType packaging) {
        this.packaging = packaging;

        return self();
    }

    public final String getDoiPath() {
        return this.doiPath;
    }

    public final Q doiPath(@Nullable final String doiPath) {
        this.doiPath = doiPath;

        return self();
    }

    protected abstract Q self();
}
