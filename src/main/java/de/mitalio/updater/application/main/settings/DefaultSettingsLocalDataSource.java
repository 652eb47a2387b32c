/*
 * Settings entry for a data source on the local file system, read from a "local" element with a
 * "localpath" child. createDatasource turns that path into an absolute directory and builds a
 * local data source under this entry's identifier. The builder passes through the data source
 * manager before build. Equality and hashing add localpath to the base order and identifier.
 */
package de.mitalio.updater.application.main.settings;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.DataSourceBuilder;
import de.mitalio.updater.utils.datasource.local.impl.DefaultLocalDataSourceFactory;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.bind.annotation.XmlElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DefaultSettingsLocalDataSource extends AbstractSettingsDatasource implements SettingsLocalDataSource {
	// @formatter:off
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSettingsLocalDataSource.class);
	
	/**
	 * This stays null if the XML has no "localpath" element; Paths.get then throws
	 * NullPointerException in createDatasource.
	 */
	@XmlElement(name="localpath")
	private final String localpath = null;
		
	private DefaultSettingsLocalDataSource() {
		super();
	}
	
	@Override
	public final String getLocalpath() {
		return this.localpath;
	}
	
	@Override
	public MoreObjects.ToStringHelper toStringHelper() {
		return super.toStringHelper()
				.add("localpath", this.localpath);
	}
	
	@Override
	public boolean isRemote() {
		return false;
	}

	@Override
	public DataSource createDatasource(UpdateManager updateManager) throws IOException {
		
		Preconditions.checkNotNull(updateManager, "missing update manager");
		
		// A relative path is resolved against the process's working directory; for example, "data"
		// becomes "<working dir>/data".
		final Path baseDir = Paths.get(getLocalpath()).toAbsolutePath();
		final DataSourceBuilder<?> builder = 
				DefaultLocalDataSourceFactory
					.INSTANCE
					.newLocalDataSourceBuilder()
					.identifier(getIdentifier())
					.path(baseDir);
					
		final DataSource source = updateManager.getDataSourceManager().decorateDataSourceBuilder(builder).build();
		
		LOGGER.info("Created a new local datasource={} for {}", source, updateManager);

		return source;
	}
	@Override
	protected boolean equalsSubclass(SettingsDataSource that) {
		// The inherited canEqual accepts any SettingsDataSource, so this instanceof is what stops
		// a local entry from equalling other kinds.
		if (that instanceof SettingsLocalDataSource) {
			SettingsLocalDataSource other = (SettingsLocalDataSource) that;
			return Objects.equal(this.localpath, other.getLocalpath());
		}
		return false;
	}
	
	@Override
	protected ImmutableList.Builder<Object> getHashSignficantFields() {
		// Adds localpath to the hash, matching the field that equalsSubclass compares, so equal
		// entries hash alike.
		return super.getHashSignficantFields().add(this.localpath);
	}

	// @formatter:on
}
