/*
 * Base for suite bundle uploads bound from XML, sorted by an optional order attribute; an upload
 * without order keeps Integer.MAX_VALUE and so sorts after any upload with a smaller order.
 */
package de.mitalio.updater.application.main.suitebundles;

import com.google.common.base.MoreObjects;

import javax.xml.bind.annotation.XmlAttribute;

abstract class AbstractSuiteBundleUpload implements SuiteBundleUpload {

  @XmlAttribute(name = "order")
  private final int order;

  protected AbstractSuiteBundleUpload() {
    this.order = Integer.MAX_VALUE;
  }

  @Override
  public final int compareTo(SuiteBundleUpload o) {
    if (o != null) {
      if (this.getOrder() < o.getOrder()) {
        // sort by order
        return -1;
      } else if (this.getOrder() > o.getOrder()) {
        return 1;
      }
    }
    return 0;
  }

  @Override
  public int getOrder() {
    return this.order;
  }

  @Override
  public final String toString() {
    return this.toStringHelper().toString();
  }

  /**
   * Subclasses add their fields to this helper; the final toString prints whatever it returns.
   */
  protected MoreObjects.ToStringHelper toStringHelper() {
    return MoreObjects.toStringHelper(this).add("order", this.order);
  }

}
