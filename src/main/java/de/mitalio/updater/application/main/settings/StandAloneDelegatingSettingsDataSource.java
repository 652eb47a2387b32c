/*
 * Wrapper that carries its own identifier and order attributes instead of taking them from the
 * delegate, and sorts by that order. Equality, hashing and toString extend the base hooks with
 * both fields. As a result, two wrappers around equal delegates still differ when identifier or
 * order differ.
 */
package de.mitalio.updater.application.main.settings;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;

class StandAloneDelegatingSettingsDataSource extends DelegatingSettingsDataSource {

  @XmlAttribute(name = "identifier", required = true)
  private final String identifier;
  @XmlAttribute(name = "order", required = true)
  private final int order;

  protected StandAloneDelegatingSettingsDataSource() {
    // Without a configured identifier, each instance gets the simple class name plus a random
    // UUID, so two such instances almost surely differ and compare unequal.
    this.identifier = this.getClass().getSimpleName() + "-" + UUID.randomUUID().toString();
    this.order = Integer.MAX_VALUE;
  }

  /**
   * Orders by this class's order field (see getOrder). A null argument or equal orders give 0.
   */
  @Override
  public final int compareTo(SettingsDataSource o) {
    if (o != null) {
      if (this.getOrder() < o.getOrder()) {
        return -1;
      } else if (this.getOrder() > o.getOrder()) {
        return 1;
      }
    }
    return 0;
  }

  /** The configured order of this source, not the delegate's; a missing order sorts last. */
  @Override
  public final int getOrder() {
    return this.order;
  }

  @Override
  public final String getIdentifier() {
    return this.identifier;
  }

  @Override
  protected MoreObjects.ToStringHelper toStringHelper() {
    return super.toStringHelper().add("identifier", this.identifier).add("order", this.order);
  }

  @Override
  protected ImmutableList.Builder<Object> getHashSignficantFields() {
    ImmutableList.Builder<Object> builder = super.getHashSignficantFields();
    builder.add(this.identifier).add(this.order);
    return builder;
  }

  @Override
  public boolean canEqual(Object other) {
    // Accepts only this type and its subclasses, so a plain DelegatingSettingsDataSource can never
    // equal a standalone one.
    return other != null && other instanceof StandAloneDelegatingSettingsDataSource;
  }

  @Override
  protected boolean equalsSubclass(SettingsDataSource other) {
    if (other instanceof StandAloneDelegatingSettingsDataSource) {
      StandAloneDelegatingSettingsDataSource that = (StandAloneDelegatingSettingsDataSource) other;
      // Order is compared on the fields directly, while the other side's identifier goes through
      // getIdentifier, which is final and returns the same field.
      return Objects.equal(this.identifier, that.getIdentifier())
          && Objects.equal(this.order, that.order);
    }
    return false;
  }

}
