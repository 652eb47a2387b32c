package de.mitalio.updater.application.main.settings;

/**
 * A suite configuration taken from a path inside the data source with the given identifier.
 */
public interface SettingsProvideSuiteConfiguration extends SettingsSuiteConfiguration {

  /**
   * returns the identifer of the datasource
   */
  public String getDataSourceIdentifier();

  /**
   * Path in the datasource
   */
  public String getPath();

}
