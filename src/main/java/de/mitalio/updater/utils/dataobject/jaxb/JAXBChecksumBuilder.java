/*
 * Fluent builder for one checksum that remembers the object it was created from, so done() returns
 * there once type and hex are set. Setters accept null, and validation happens only in build(),
 * which passes the builder to the JAXBChecksum constructor.
 */
package de.mitalio.updater.utils.dataobject.jaxb;

import com.google.common.base.MoreObjects;

import de.mitalio.updater.utils.dataobject.Checksum;
import de.mitalio.updater.utils.dataobject.ChecksumBuilder;
import de.mitalio.updater.utils.dataobject.ChecksumType;
import de.mitalio.updater.utils.dataobject.NoOwnerError;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * P is the owner type; node builders pass themselves, so done() continues the owning builder's
 * chain.
 */
final class JAXBChecksumBuilder<P> implements ChecksumBuilder<P> {

    private final @Nullable P owner;

    private @Nullable ChecksumType type = null;
    private @Nullable String hex = null;

    public JAXBChecksumBuilder(final @Nullable P owner) {
        this.owner = owner;
    }

    /**
     * An owner-less builder has no chain to return to and throws NoOwnerError.
     */
    @Override
    public final P done() {
        if (this.owner != null) {
            return this.owner;
        }

        throw new NoOwnerError();
    }

    @Override
    public JAXBChecksumBuilder<P> type(final @Nullable ChecksumType type) {
        this.type = type;

        return this;
    }

    @Override
    public JAXBChecksumBuilder<P> hexString(final @Nullable String hex) {
        this.hex = hex;

        return this;
    }

    /**
     * Each call makes a new checksum from the current values, so later setter calls don't change
     * checksums already built. A missing type or hex throws NullPointerException.
     */
    @Override
    public Checksum build() {
        return new JAXBChecksum(this);
    }

    public MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this)
                .add("type", this.type)
                .add("hex", this.hex);
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }

    protected final @Nullable ChecksumType getType() {
        return this.type;
    }

    protected final @Nullable String getHex() {
        return this.hex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.type, this.hex);
    }

    /**
     * The owner is ignored, so two builders with the same type and hex are equal even when they
     * are attached to different nodes.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof JAXBChecksumBuilder<?>)) {
            return false;
        }

        final JAXBChecksumBuilder<?> other = (JAXBChecksumBuilder<?>) obj;

        return Objects.equals(this.type, other.getType()) &&
               Objects.equals(this.hex, other.getHex());
    }
}
