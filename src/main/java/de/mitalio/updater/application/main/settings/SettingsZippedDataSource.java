/*
 * Settings datasource backed by a zip file at a local path, with a Builder in which localpath and
 * order may both be left null.
 */
package de.mitalio.updater.application.main.settings;

import javax.annotation.Nullable;

public interface SettingsZippedDataSource extends SettingsDataSource {

  public String getLocalpath();

  public static interface Builder {

    public Builder localpath(@Nullable String localpath);

    public Builder order(@Nullable Integer order);

    public SettingsZippedDataSource build();

  }

}
