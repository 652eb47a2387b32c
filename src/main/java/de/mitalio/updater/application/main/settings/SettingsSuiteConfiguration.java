package de.mitalio.updater.application.main.settings;

import de.mitalio.updater.utils.datasource.DataSourceManager;

import java.io.IOException;
import java.nio.file.Path;

public interface SettingsSuiteConfiguration extends Comparable<SettingsSuiteConfiguration> {

  public int getOrder();

  /**
   * target is the file to provide the configuration to, handed in by the caller.
   */
  public void provide(DataSourceManager manager, Path target) throws IOException;
}
