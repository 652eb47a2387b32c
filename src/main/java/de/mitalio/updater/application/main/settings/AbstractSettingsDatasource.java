/*
 * Base for the data-source entries read from the settings XML. It carries an identifier and an
 * order attribute and fixes equals, hashCode, toString and compareTo as final. Subclasses extend
 * these through hooks: toStringHelper feeds toString, getHashSignficantFields feeds hashCode, and
 * canEqual plus equalsSubclass complete equals. compareTo ranks entries by order alone.
 */
package de.mitalio.updater.application.main.settings;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;

abstract class AbstractSettingsDatasource implements SettingsDataSource {
	// @formatter:off
	
	@XmlAttribute(name="identifier", required=true)
	private final String identifier;

	@XmlAttribute(name="order", required=true)
	private final int order;	

	/**
	 * JAXB builds entries through this constructor and then sets the fields from the XML. If the
	 * attributes are left out, the random identifier stays, and so does Integer.MAX_VALUE, which
	 * sorts the entry after any entry with a smaller order.
	 */
	protected AbstractSettingsDatasource() {
		this.identifier = UUID.randomUUID().toString();
		this.order = Integer.MAX_VALUE;
	}
	
	protected MoreObjects.ToStringHelper toStringHelper() {
		return MoreObjects.toStringHelper(this)
				.add("order", this.order)
				.add("identifier", this.identifier);
	}
	
	@Override
	public final String toString() {
		return toStringHelper().toString();
	}
	
	@Override
	public boolean canEqual(Object other) {
		return other != null && other instanceof SettingsDataSource;
	}
		
	@Override
	public final boolean equals(Object other) {
		if (other instanceof SettingsDataSource) {
			SettingsDataSource that = (SettingsDataSource) other;
			// Asking the other object's canEqual with this keeps equality symmetric when a
			// subclass narrows canEqual. Order and identifier are compared before the subclass
			// fields.
			return that.canEqual(this) &&
					   Objects.equals(this.getOrder(), that.getOrder()) && 
					   Objects.equals(this.getIdentifier(), that.getIdentifier()) && 
					   equalsSubclass(that);
		} else {
			return false;
		}
	}
	
	protected abstract boolean equalsSubclass(SettingsDataSource that);

	protected ImmutableList.Builder<Object> getHashSignficantFields() {
		return ImmutableList.builder().add(this.order).add(this.identifier);
	}

	@Override
	public final int hashCode() {
		List<Object> hashSignficant = getHashSignficantFields().build();
		return Objects.hash(hashSignficant.toArray());
	}
	
	@Override
	public final int compareTo(SettingsDataSource o) {
		// A null argument and equal orders both give 0, and no identifier breaks the tie. For
		// example, order 1 against order 5 gives -1.
		if (o != null) {
			if (getOrder() < o.getOrder()) {
				return -1;
			} else if (getOrder() > o.getOrder()) {
				return 1;
			}
		}
		return 0;
	}
	
	@Override
	public final String getIdentifier() {
		return this.identifier;
	}
	
	@Override
	public final int getOrder() {
		return this.order;
	}
	
	// @formatter:on
}
