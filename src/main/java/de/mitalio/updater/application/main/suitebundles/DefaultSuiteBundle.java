/*
 * Maps a suite bundle XML document with root element suiteBundle to an object holding bundle
 * elements, S3 uploads and an optional CDATA welcome text. fromXml unmarshals a file, and toXml
 * marshals the bundle back after sorting the element list in place. The getters return sorted,
 * immutable lists built on first use by memoized suppliers. equals and hashCode go through those
 * sorted views, so entries are compared in sorted rather than file order.
 */
package de.mitalio.updater.application.main.suitebundles;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import de.mitalio.utils.XMLCDATAAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "suiteBundle")
@XmlSeeAlso({ DefaultSuiteBundleElement.class })
@XmlAccessorType(XmlAccessType.FIELD)
final class DefaultSuiteBundle implements SuiteBundle {

  public static final Logger LOGGER = LoggerFactory.getLogger(DefaultSuiteBundle.class);

  // Both comparators reject a null left side and defer to the left element's own compareTo; a null
  // right side is left to that method.
  public static final Comparator<SuiteBundleElement> SUITEBUNDLE_ORDER = new Comparator<SuiteBundleElement>() {

    @Override
    public int compare(SuiteBundleElement left, SuiteBundleElement right) {
      Preconditions.checkNotNull(left, "missing left");

      return left.compareTo(right);
    }
  };

  public static final Comparator<SuiteBundleUpload> UPLOAD_ORDER = new Comparator<SuiteBundleUpload>() {

    @Override
    public int compare(SuiteBundleUpload left, SuiteBundleUpload right) {
      Preconditions.checkNotNull(left, "missing left");

      return left.compareTo(right);
    }
  };

  public static SuiteBundle fromXml(Path pathToSuiteBundle) throws JAXBException, IOException {
    Preconditions.checkNotNull(pathToSuiteBundle, "pathToSuiteBundle could not be null");
    Preconditions.checkArgument(Files.exists(pathToSuiteBundle), "pathToSuiteBundle=%s must exist",
        pathToSuiteBundle);

    // A new JAXB context is built on each call from this class; XmlSeeAlso makes the element class
    // known to it.
    final JAXBContext context = JAXBContext.newInstance(DefaultSuiteBundle.class);

    final Unmarshaller u = context.createUnmarshaller();

    // Returning true makes the unmarshaller continue after each validation problem, which is only
    // logged with file, line and column.
    u.setEventHandler(new ValidationEventHandler() {

      @Override
      public boolean handleEvent(ValidationEvent event) {
        LOGGER.warn("{}:{}:{} -> {}", pathToSuiteBundle, event.getLocator().getLineNumber(),
            event.getLocator().getColumnNumber(), event.getMessage());
        return true;
      }
    });

    LOGGER.info("context: {}, unmarshaller: {}", context.getClass().getCanonicalName(),
        u.getClass().getCanonicalName());
    // getPackage can return null when no package information is available for the class, so the
    // version is logged only when there is one.
    if (context.getClass().getPackage() != null) {
      LOGGER.info("package name: {}, package version: {}", context.getClass().getPackage().getName(), context
          .getClass()
          .getPackage().getSpecificationVersion());
    }
    try(InputStream in = Files.newInputStream(pathToSuiteBundle)) {

      // The try-with-resources block closes the file stream whether unmarshalling succeeds or
      // throws.
      final SuiteBundle suiteBundle = (SuiteBundle) u.unmarshal(in);

      LOGGER.info("read from xml='{}'", pathToSuiteBundle);
      return suiteBundle;
    }
  }

  @XmlElementWrapper(name = "elements")
  @XmlElement(name = "element", type = DefaultSuiteBundleElement.class)
  private final List<SuiteBundleElement> elements;
  // The supplier reads the elements field only on its first call, so lists filled in during
  // unmarshalling are seen; changes made after that call are not reflected in getElements.
  private final transient Supplier<List<SuiteBundleElement>> sortedElementsSupplier = Suppliers
      .memoize(new Supplier<List<SuiteBundleElement>>() {

        @Override
        public List<SuiteBundleElement> get() {
          return FluentIterable.from(elements).toSortedList(SUITEBUNDLE_ORDER);
        }
      });

  @XmlElementWrapper(name = "uploads")
  @XmlElement(name = "s3", type = S3SuiteBundleUpload.class)
  private final List<SuiteBundleUpload> uploads;
  // Same caching as for elements: the sorted uploads are fixed by the first getUploads call.
  private final transient Supplier<List<SuiteBundleUpload>> sorteduploadsSupplier = Suppliers
      .memoize(new Supplier<List<SuiteBundleUpload>>() {

        @Override
        public List<SuiteBundleUpload> get() {
          return FluentIterable.from(uploads).toSortedList(UPLOAD_ORDER);
        }
      });

  @Nullable
  @XmlElement(name = "welcomeText", required = false)
  @XmlJavaTypeAdapter(XMLCDATAAdapter.class)
  private final String welcomeText;

  // Private no-argument constructor for JAXB; the lists start empty and welcomeText null until
  // binding fills them.
  private DefaultSuiteBundle() {
    this.elements = Lists.newArrayList();
    this.uploads = Lists.newArrayList();
    this.welcomeText = null;
  }

  @Override
  public void toXml(Path pathToSuiteBundle) throws JAXBException {
    Preconditions.checkNotNull(pathToSuiteBundle, "pathToSuiteBundle could not be null");
    // The target file must already exist; marshalling then writes the bundle into it.
    Preconditions.checkArgument(Files.exists(pathToSuiteBundle), "pathToSuiteBundle=%s must exist", pathToSuiteBundle);

    // Sorts the bound list by the elements' natural order, the same compareTo that
    // SUITEBUNDLE_ORDER uses, so the file is written in the order getElements reports.
    if (this.getElements() != null) {
      // the sorted view is immutable, so the marshalled list itself is sorted
      Collections.sort(this.elements);
    }

    final JAXBContext context = JAXBContext.newInstance(DefaultSuiteBundle.class);
    final Marshaller m = context.createMarshaller();
    m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

    m.marshal(this, pathToSuiteBundle.toFile());

    LOGGER.info("written to xml='{}'", pathToSuiteBundle);
  }

  @Override
  public final List<SuiteBundleElement> getElements() {
    return this.sortedElementsSupplier.get();
  }

  @Override
  public List<SuiteBundleUpload> getUploads() {
    return this.sorteduploadsSupplier.get();
  }

  @Override
  public final String getWelcomeText() {
    return this.welcomeText;
  }

  @Override
  public String toString() {
    // Elements are printed sorted, while uploads appear in their bound order.
    return MoreObjects.toStringHelper(this).add("elements", this.getElements())
        .add("uploads", this.uploads)
        .add("welcomeText", this.welcomeText)
        .toString();
  }

  @Override
  public int hashCode() {
    // Hashes the sorted views, the same values that equals compares.
    return java.util.Objects.hash(this.getElements(), this.welcomeText, this.getUploads());
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    // Any SuiteBundle implementation can be equal to this one, compared through its getters for
    // elements, welcome text and uploads.
    if (!(other instanceof SuiteBundle)) {
      return false;
    }
    SuiteBundle that = (SuiteBundle) other;
    return Objects.equals(this.getElements(), that.getElements()) &&
        java.util.Objects.equals(this.getWelcomeText(), that.getWelcomeText()) &&
        java.util.Objects.equals(this.getUploads(), that.getUploads());
  }

}
