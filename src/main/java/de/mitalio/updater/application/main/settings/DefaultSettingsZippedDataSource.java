/*
 * Describes a zipped settings datasource bound from XML, with an order attribute and a localpath
 * element, and turns it into a runtime DataSource. createDatasource resolves the configured zip
 * file to an absolute path and sends the unpacked copy to the update manager's meta directory. It
 * then lets the manager's DataSourceManager decorate the builder before building. Equality and
 * hashing extend the base class with the localpath.
 */
package de.mitalio.updater.application.main.settings;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.DataSourceBuilder;
import de.mitalio.updater.utils.datasource.local.impl.DefaultLocalDataSourceFactory;
import de.mitalio.updater.utils.datasource.zipped.impl.DefaultZippedDataSourceFactory;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DefaultSettingsZippedDataSource extends AbstractSettingsDatasource implements SettingsZippedDataSource {

  public static final String DATASOURCES_SUBDIRECTORY_NAME = "dss";
  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSettingsZippedDataSource.class);

  @XmlAttribute(name = "order", required = true)
  private final int order;
  @XmlElement(name = "localpath")
  private final String localpath;

  /**
   * No-argument constructor used by XML binding; the fields hold null and Integer.MAX_VALUE until
   * the bound values are set.
   */
  private DefaultSettingsZippedDataSource() {
    this.localpath = null;
    this.order = Integer.MAX_VALUE;
  }

  @Override
  public final String getLocalpath() {
    return this.localpath;
  }

  @Override
  public boolean isRemote() {
    return false;
  }

  @Override
  public DataSource createDatasource(UpdateManager updateManager) throws IOException {
    Preconditions.checkNotNull(updateManager, "missing update manager");

    // A relative localpath is resolved against the process working directory; localpath must be
    // set, since Paths.get rejects null.
    Path zipFile = Paths.get(this.getLocalpath()).toAbsolutePath();
    // Unpacked content goes to the dss subdirectory of the meta directory, and the supplier lets
    // the zipped builder create local datasource builders when it needs them.
    DataSourceBuilder<?> builder =
        DefaultZippedDataSourceFactory.INSTANCE.newZippedDataSourceBuilder().identifier(getIdentifier())
        .zipFile(zipFile).unpackedDirectory(updateManager.getMetaDirectory().resolve("dss"))
        .localDataSourceBuilderSupplier(DefaultLocalDataSourceFactory.INSTANCE::newLocalDataSourceBuilder);
	DataSource source = updateManager.getDataSourceManager().decorateDataSourceBuilder(builder).build();
    LOGGER.info("Created a new zipped datasource={} for {}", source, updateManager);
    return source;
  }

  @Override
  protected boolean equalsSubclass(SettingsDataSource other) {
    // At this level two zipped sources match when their localpaths are equal, two nulls included;
    // the order field plays no part here.
    if (other instanceof SettingsZippedDataSource) {
      final SettingsZippedDataSource that = (SettingsZippedDataSource) other;
      return Objects.equal(this.getLocalpath(), that.getLocalpath());
    } else {
      return false;
    }
  }

  @Override
  protected ImmutableList.Builder<Object> getHashSignficantFields() {
    return super.getHashSignficantFields().add(this.getLocalpath());
  }

}
