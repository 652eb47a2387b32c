/*
 * Immutable checksum mapped to a checksum element: the type attribute holds the checksum type and
 * the element text holds the hex string. JAXB creates it through the private no-argument
 * constructor, and builders create it from a JAXBChecksumBuilder whose type and hex must both be
 * set.
 */
package de.mitalio.updater.utils.dataobject.jaxb;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.dataobject.Checksum;
import de.mitalio.updater.utils.dataobject.ChecksumType;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "checksum")
final class JAXBChecksum implements Checksum {

    @XmlAttribute(name = "type")
    private final ChecksumType type;

    @XmlValue
    private final String hexString;

    /**
     * JAXB needs this constructor; both fields stay null until the unmarshaller writes the type
     * attribute and the element text.
     */
    private JAXBChecksum() {
        this.type = null;
        this.hexString = null;
    }

    /**
     * A builder missing either value makes this throw NullPointerException with the builder named
     * in the message.
     */
    public JAXBChecksum(final JAXBChecksumBuilder<?> builder) {
        this.type = Preconditions.checkNotNull(builder.getType(), "missing type in %s", builder);
        this.hexString = Preconditions.checkNotNull(builder.getHex(), "missing hex in %s", builder);
    }

    @Override
    public ChecksumType getType() {
        // An unmarshalled element without a type attribute leaves the field null, so this throws
        // NullPointerException rather than returning null.
        Preconditions.checkNotNull(this.type, "missing type in %s", this);

        return this.type;
    }

    @Override
    public String toHexString() {
        Preconditions.checkNotNull(this.hexString != null, "missing hexString in %s", this);

        return this.hexString;
    }

    public MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this)
                .add("type", this.type)
                .add("hexString", this.hexString);
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), toHexString());
    }

    /**
     * Compares against any Checksum implementation by type and hex text. The text comparison is
     * case-sensitive, so a hex string written once in upper case and once in lower case is not
     * equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof Checksum)) {
            return false;
        }

        final Checksum other = (Checksum) obj;

        return Objects.equals(getType(), other.getType()) &&
               Objects.equals(toHexString(), other.toHexString());
    }
}
