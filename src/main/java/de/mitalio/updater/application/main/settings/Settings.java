/*
 * Read-only view of parsed settings: the datasources to create and the suite configurations to
 * provide.
 */
package de.mitalio.updater.application.main.settings;

import java.util.List;

public interface Settings {

  /**
   * Returns all needed datasources
   */
  public List<SettingsDataSource> getDataSources();

  public List<SettingsSuiteConfiguration> getSuiteConfigurations();

}
