/*
 * Root of the settings XML document. fromXml unmarshals a "settings" element into this class,
 * filling the suite-configuration and data-source lists; each child element's name selects the
 * concrete class. Both getters return their list sorted by each item's order, computed once on
 * first call and then cached. equals and hashCode go through these sorted getters.
 */
package de.mitalio.updater.application.main.settings;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name="settings")
@XmlSeeAlso(value={
		DefaultSettingsProvideSuiteConfiguration.class,
		DefaultSettingsS3DataSource.class,
		DefaultSettingsLocalDataSource.class,
		DefaultSettingsZippedDataSource.class,
		DefaultSettingsFilteredDataSource.class})
@XmlAccessorType(XmlAccessType.FIELD)
final class DefaultSettings implements Settings {
	// @formatter:off
	
	public static final Logger LOGGER = LoggerFactory.getLogger(DefaultSettings.class);
	
	// Only left is checked here; a null right reaches compareTo, which returns 0 for it.
	public static final Comparator<SettingsDataSource> DATASOURCE_ORDER = new Comparator<SettingsDataSource>() {
		@Override
		public int compare(SettingsDataSource left, SettingsDataSource right) {
			Preconditions.checkNotNull(left, "missing left");
			return left.compareTo(right);
		}
	};
	
	public static final Comparator<SettingsSuiteConfiguration> SUITECONFIGURATION_ORDER = new Comparator<SettingsSuiteConfiguration>() {
		@Override
		public int compare(SettingsSuiteConfiguration left, SettingsSuiteConfiguration right) {
			Preconditions.checkNotNull(left, "missing left");
			return left.compareTo(right);
		}
	};	
	
	// A new JAXBContext is built on every call. The stream is not closed here, so the caller still
	// owns it.
	public static Settings fromXml(InputStream in) throws JAXBException, IOException {
		
		Preconditions.checkNotNull(in, "pathToSettings could not be null");
		
		final JAXBContext context = JAXBContext.newInstance(DefaultSettings.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		unmarshaller.setEventHandler(new ValidationEventHandler() {
			@Override
			public boolean handleEvent(ValidationEvent event) {
				LOGGER.warn("Location:({}/{}) -> {}", new Object[]{
					event.getLocator().getLineNumber(),
					event.getLocator().getColumnNumber(),
					event.getMessage()
				});
				// Returning true tells JAXB to keep going. Malformed parts then only produce
				// logged warnings, and the affected fields may keep their constructor defaults.
				return true;
			}
			
		});
		LOGGER.info("context: {}, unmarshaller: {}", context.getClass().getCanonicalName(), unmarshaller.getClass().getCanonicalName());
		if (context.getClass().getPackage() != null) {
			LOGGER.info("package name: {}, package version: {}", context.getClass().getPackage().getName(), context.getClass().getPackage().getSpecificationVersion());
		}
		
		// parse without DTDs and external entities
		final XMLInputFactory inputFactory = XMLInputFactory.newFactory();
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		// Reading through a StAX reader instead of the raw stream is what makes the two factory
		// properties above apply to this parse.
		final XMLStreamReader reader;
		try {
			reader = inputFactory.createXMLStreamReader(in);
		} catch (XMLStreamException e) {
			// Failure to create the stream reader is reported as IOException, matching the
			// declared throws clause.
			throw new IOException(e);
		}
		
		// The cast holds because DefaultSettings is the only root class the context was built
		// from.
		return (Settings) unmarshaller.unmarshal(reader);
	}	
	
	@XmlElements({
		@XmlElement(name="provide", type=DefaultSettingsProvideSuiteConfiguration.class)
	})
	@XmlElementWrapper(name="suiteconfigurations")
	private final List<SettingsSuiteConfiguration> suiteConfigurations;
	
	
	// transient keeps JAXB from binding this field under FIELD access. The memoized list is sorted
	// once, on the first getter call, so JAXB must have filled the field before then, and later
	// changes to the field are not seen.
	private final transient Supplier<List<SettingsSuiteConfiguration>> sortedSuiteConfigurationSupplier = Suppliers.memoize(new Supplier<List<SettingsSuiteConfiguration>>() {

		@Override
		public List<SettingsSuiteConfiguration> get() {
			// The field stays null when the XML has no "suiteconfigurations" wrapper, and an empty
			// list is returned instead.
			if (DefaultSettings.this.suiteConfigurations == null) {
				return ImmutableList.of();
			}
			return FluentIterable.from(DefaultSettings.this.suiteConfigurations).toSortedList(SUITECONFIGURATION_ORDER);
		}
		
	});
	
	@Override
	public List<SettingsSuiteConfiguration> getSuiteConfigurations() {
		return this.sortedSuiteConfigurationSupplier.get();
	}
	
	
	
	@XmlElements({
		@XmlElement(name="aws3", type=DefaultSettingsS3DataSource.class),
		@XmlElement(name="local", type=DefaultSettingsLocalDataSource.class),
		@XmlElement(name="zipped", type=DefaultSettingsZippedDataSource.class),			
		@XmlElement(name="filtered", type=DefaultSettingsFilteredDataSource.class)
	})
	@XmlElementWrapper(name="datasources")
	private final List<SettingsDataSource> dataSources;
	
	
	// Works the same way as the suite-configuration supplier, but sorts the data sources by
	// DATASOURCE_ORDER.
	private final transient Supplier<List<SettingsDataSource>> sortedDataSourcesSupplier = Suppliers.memoize(new Supplier<List<SettingsDataSource>>() {

		@Override
		public List<SettingsDataSource> get() {
			if (DefaultSettings.this.dataSources == null) {
				return ImmutableList.of();
			}
			return FluentIterable.from(DefaultSettings.this.dataSources).toSortedList(DATASOURCE_ORDER);
		}
		
	});
	
	@Override
	public final List<SettingsDataSource> getDataSources() {
		return this.sortedDataSourcesSupplier.get();
	}

	
	// @formatter:on
	
	public DefaultSettings() {
		// Both fields start as null and are filled by JAXB after construction; the getters turn a
		// remaining null into an empty list.
		this.dataSources = null;
		this.suiteConfigurations = null;
	}
	
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("datasources", this.dataSources)
				.add("suiteConfigurations", this.suiteConfigurations)
				.toString();
	}

	@Override
	public int hashCode() {
		// Hashing and equality use the sorted lists. Two settings that list the same entries, with
		// distinct orders, in different document order are therefore equal.
		return Objects.hash(this.getDataSources(), this.getSuiteConfigurations());
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null) return false;
		if (!(other instanceof DefaultSettings)) return false;
		DefaultSettings that = (DefaultSettings) other;
		return Objects.equals(this.getDataSources(), that.getDataSources()) && 
				   Objects.equals(this.getSuiteConfigurations(), that.getSuiteConfigurations());
	}
	
	

}
