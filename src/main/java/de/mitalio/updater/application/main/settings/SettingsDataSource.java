package de.mitalio.updater.application.main.settings;

import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.utils.datasource.DataSource;

import java.io.IOException;

/**
 * A datasource holds a set of elements which can be in the same directory.
 */
public interface SettingsDataSource extends Comparable<SettingsDataSource> {

  /**
   * Other settings use this identifier to refer to a data source.
   */
  public String getIdentifier();

  /**
   * Lower order sorts first in the compareTo implementations.
   */
  public int getOrder();

  /**
   * Returns if this data is a remote data source
   *
   * @return <code>true</code> if this datasource is a remote datasource or <code>false</code> otherwise
   */
  public boolean isRemote();

  public DataSource createDatasource(UpdateManager manager) throws IOException;

  /**
   * Lets equals stay symmetric when a subclass adds fields; both sides must accept each other.
   */
  public boolean canEqual(Object other);

}
