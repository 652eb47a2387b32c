/*
 * Wraps one concrete settings datasource, chosen in XML by element name (aws3, local, zipped or
 * filtered), and forwards order, identifier, remoteness, comparison and datasource creation to it.
 * Subclasses extend equality, hashing and toString through the protected hooks equalsSubclass,
 * getHashSignficantFields and toStringHelper, because equals, hashCode and toString are final.
 */
package de.mitalio.updater.application.main.settings;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.utils.datasource.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

class DelegatingSettingsDataSource implements SettingsDataSource {

  @XmlElements({
    @XmlElement(name = "aws3", type = DefaultSettingsS3DataSource.class, required = true),
    @XmlElement(name = "local", type = DefaultSettingsLocalDataSource.class, required = true),
    @XmlElement(name = "zipped", type = DefaultSettingsZippedDataSource.class, required = true),
    @XmlElement(name = "filtered", type = DefaultSettingsFilteredDataSource.class, required = true)
  })
  private final SettingsDataSource delegate;

  /**
   * No-argument constructor for XML binding; delegate stays null until bound, and every forwarding
   * method needs it set.
   */
  protected DelegatingSettingsDataSource() {
    this.delegate = null;
  }

  @Override
  public int getOrder() {
    return delegate.getOrder();
  }

  @Override
  public boolean isRemote() {
    return this.delegate.isRemote();
  }

  @Override
  public int compareTo(SettingsDataSource o) {
    return delegate.compareTo(o);
  }

  @Override
  public DataSource createDatasource(UpdateManager manager) throws IOException {
    return this.delegate.createDatasource(manager);
  }

  public final SettingsDataSource getDelegateDataSource() {
    return this.delegate;
  }

  protected MoreObjects.ToStringHelper toStringHelper() {
    return MoreObjects.toStringHelper(this).add("delegate", this.delegate);
  }

  @Override
  public final String toString() {
    return this.toStringHelper().toString();
  }

  @Override
  public String getIdentifier() {
    return this.delegate.getIdentifier();
  }

  @Override
  public final boolean equals(Object other) {
    // Both sides must accept each other: that.canEqual(this) lets a subclass refuse a plain
    // wrapper, and equalsSubclass adds the subclass fields. Example: a plain wrapper and a
    // StandAloneDelegatingSettingsDataSource with the same delegate are unequal either way round,
    // once through canEqual and once through equalsSubclass.
    if (other instanceof DelegatingSettingsDataSource) {
      final DelegatingSettingsDataSource that = (DelegatingSettingsDataSource) other;
      return that.canEqual(this) && java.util.Objects.equals(this.getDelegateDataSource(), that.getDelegateDataSource()) &&
          this.equalsSubclass(that);
    }
    return false;
  }

  protected boolean equalsSubclass(SettingsDataSource other) {
    return true;
  }

  @Override
  public boolean canEqual(Object other) {
    return other != null && other instanceof DelegatingSettingsDataSource;
  }

  protected ImmutableList.Builder<Object> getHashSignficantFields() {
    return ImmutableList.builder().add(this.delegate);
  }

  @Override
  public final int hashCode() {
    // Hashes the delegate plus whatever fields subclasses append to the builder; for the
    // standalone subclass the list is delegate, identifier, order.
    List<Object> hashSignficant = getHashSignficantFields().build();
    return java.util.Objects.hash(hashSignficant.toArray());
  }

}
