/*
 * A settings datasource identified by a local path string.
 */
package de.mitalio.updater.application.main.settings;

public interface SettingsLocalDataSource extends SettingsDataSource {

  public String getLocalpath();

}
