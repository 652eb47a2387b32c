/*
 * Holds one entry of a suite bundle as read from XML by JAXB: identifier and version attributes,
 * label, CDATA-wrapped descriptions, a set of flags and a sort order. The private no-arg
 * constructor is the only constructor; it sets defaults before JAXB overwrites the fields it finds
 * in the XML. Getters expose the values read-only, equality is checked through the
 * SuiteBundleElement getters, and sorting looks only at the order attribute.
 */
package de.mitalio.updater.application.main.suitebundles;

import com.google.common.base.MoreObjects;

import de.mitalio.utils.XMLCDATAAdapter;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "suiteBundleElement")
@XmlAccessorType(XmlAccessType.PUBLIC_MEMBER)
final class DefaultSuiteBundleElement implements SuiteBundleElement {
    /**
     * Required identifier; getIdentification appends the version to it to form a combined key.
     */
    @XmlAttribute(name = "identifier", required = true)
    private final String identifier = null;
    @XmlAttribute(name = "version", required = true)
    private final Integer version = null;

    @XmlElement(name = "label")
    @Nullable
    private final String label = null;
    @XmlElement(name = "description")
    @XmlJavaTypeAdapter(XMLCDATAAdapter.class)
    @Nullable
    private final String description = null;
    /**
     * Unlike the fields above, this flag has no initializer, so the constructor can default it to
     * true when the attribute is absent.
     */
    @XmlAttribute(name = "enabled")
    private final boolean enabled;
    @XmlElement(name = "disableDescription")
    @XmlJavaTypeAdapter(XMLCDATAAdapter.class)
    @Nullable
    private final String disableDescription;
    @XmlAttribute(name = "updatecheck")
    private final boolean updateCheck;
    @XmlAttribute(name = "sendback")
    private final boolean sendBack;
    @XmlAttribute(name = "remotesourceallowed")
    private final boolean remoteSourceAllowed;
    /**
     * Boxed, so an absent order stays null; compareTo then treats the element as tied with any
     * other.
     */
    @XmlAttribute(name = "order", required = true)
    private final Integer order;
    @XmlAttribute(name = "passive")
    private final boolean passive;

    /**
     * Called reflectively by JAXB, which needs a no-arg constructor; the values set here survive
     * only for attributes and elements missing from the XML.
     */
    @SuppressWarnings("unused")
    private DefaultSuiteBundleElement() {
        // defaults for values missing from the XML; JAXB fills in the rest
        updateCheck = true;
        enabled = true;
        sendBack = true;
        remoteSourceAllowed = true;
        disableDescription = null;
        order = null;
        passive = false;
    }

    @Override
    public final String getIdentification() {
        // Concatenates identifier and version without a separator: identifier "core" with version
        // 3 gives "core3", and with a null version gives just "core".
        return identifier + (version == null ? "" : version);
    }

    @Override
    public final String getIdentifier() {
        return identifier;
    }

    @Override
    public final Integer getVersion() {
        return version;
    }

    @Override
    public final String getLabel() {
        return label;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    @Override
    public final boolean isDisabled() {
        // Computed from isEnabled rather than stored, so the two can never disagree.
        return !isEnabled();
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final boolean isUpdateCheck() {
        return updateCheck;
    }

    @Override
    public final boolean isSendBack() {
        return sendBack;
    }

    @Override
    public final boolean isRemoteSourceAllowed() {
        return remoteSourceAllowed;
    }

    @Override
    public final String getDisableDescription() {
        return disableDescription;
    }

    @Override
    public final Integer getOrder() {
        return order;
    }

    @Override
    public final boolean isPassive() {
        return passive;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("order", order)
                .add("identifier", identifier)
                .add("version", version)
                .add("label", label)
                .add("description", description)
                .add("enabled", enabled)
                .add("updateCheck", updateCheck)
                .add("disabledDescription", disableDescription)
                .add("passive", passive)
                .toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares.
        return Objects.hash(description, disableDescription, enabled, identifier, label, order, passive,
                remoteSourceAllowed, sendBack, updateCheck, version);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        // Any SuiteBundleElement implementation may be equal to this one; the fields of the other
        // object are read through its getters.
        if (!(other instanceof SuiteBundleElement))
            return false;
        SuiteBundleElement that = (SuiteBundleElement) other;
        // Objects.equals boxes the boolean fields and compares them by value; every listed field
        // must match for the result to be true.
        return Objects.equals(description, that.getDescription()) && Objects.equals(disableDescription, that.getDisableDescription())
                && Objects.equals(enabled, that.isEnabled()) && Objects.equals(identifier, that.getIdentifier())
                && Objects.equals(label, that.getLabel()) && Objects.equals(order, that.getOrder())
                && Objects.equals(passive, that.isPassive()) && Objects.equals(remoteSourceAllowed, that.isRemoteSourceAllowed())
                && Objects.equals(sendBack, that.isSendBack()) && Objects.equals(updateCheck, that.isUpdateCheck())
                && Objects.equals(version, that.getVersion());
    }

    @Override
    public int compareTo(SuiteBundleElement other) {
        // Orders ascending by order: 1 against 2 gives -1, 2 against 1 gives 1; if either order is
        // null or both are equal, the result is 0.
        if (order != null && other.getOrder() != null && order < other.getOrder()) {
            return -1;
        }
        if (order != null && other.getOrder() != null && order > other.getOrder()) {
            return 1;
        }
        return 0;
    }
}
