package de.mitalio.updater.application.main.settings;

import de.mitalio.updater.utils.datasource.DataSourceManager;

import java.io.IOException;
import java.nio.file.Path;

public interface SettingsSuiteConfiguration extends Comparable<SettingsSuiteConfiguration> {

  public int getOrder();

  /**
   * tmpDir is a working directory handed in by the caller.
   */
  public void provide(DataSourceManager manager, Path tmpDir) throws IOException;
}
