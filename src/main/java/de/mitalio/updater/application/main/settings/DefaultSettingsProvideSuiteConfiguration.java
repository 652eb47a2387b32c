/*
 * One "provide" entry from the suiteconfigurations list. It names a data source by identifier, a
 * slash-separated path inside it, and an order. provide looks up the data source in the given
 * manager and has it deliver that path to target. DefaultSettings sorts the entries by order
 * through compareTo.
 */
package de.mitalio.updater.application.main.settings;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.DataSourceManager;

import java.io.IOException;
import java.nio.file.Path;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

final class DefaultSettingsProvideSuiteConfiguration implements SettingsProvideSuiteConfiguration {
	// @formatter:off
	
	@XmlAttribute(name="order")
	private final int order;

	@XmlElement(name="path")
	private final String path;
	
	@XmlAttribute(name="datasource")
	private final String datasourceIdentifier;
	
	/**
	 * These are the defaults JAXB overwrites. An entry without an order attribute keeps
	 * Integer.MAX_VALUE and sorts last.
	 */
	private DefaultSettingsProvideSuiteConfiguration() {
		this.order = Integer.MAX_VALUE;
		this.path = null;
		this.datasourceIdentifier = null;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("order", this.order)
				.add("path", this.path)
				.add("datasourceIdentifier", this.datasourceIdentifier)
				.toString();
	}

	@Override
	public String getDataSourceIdentifier() {
		return this.datasourceIdentifier;
	}

	@Override
	public String getPath() {
		return this.path;
	}

	@Override
	public void provide(DataSourceManager dsm, Path target) throws IOException {

		Preconditions.checkNotNull(dsm, "missing dsm");
		Preconditions.checkNotNull(target, "missing target");
		
		// The identifier must match a data source the manager already holds; otherwise checkState
		// throws IllegalStateException.
		final DataSource ds = dsm.getDataSource(this.datasourceIdentifier);
		Preconditions.checkState(ds != null, "missing ds with identifier=%s in %s", this.datasourceIdentifier, dsm);
		
		// "suite/config.xml" splits into {"suite","config.xml"}. A leading slash yields an empty
		// first segment, and a null path throws here.
		final String[] pathSegments = this.path.split("/");
		
		// A path the data source cannot provide is reported as IOException, not skipped.
		if (ds.isProvidable(pathSegments)) {
			ds.provide(pathSegments, target);
		} else {
			throw new IOException(this.path + " is not providable by " + ds);
		}
	}
	
	
	@Override
	public int compareTo(SettingsSuiteConfiguration o) {
		// Same rule as the data sources: a null argument or an equal order gives 0.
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
	public int getOrder() {
		return this.order;
	}
	// @formatter:on
}
