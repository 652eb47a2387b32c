/*
 * A settings datasource that wraps another one and exposes a predicate over String arrays,
 * assembled through its Builder from literal paths and regular expressions, each of which may be
 * null.
 */
package de.mitalio.updater.application.main.settings;

import com.google.common.base.Predicate;

import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public interface SettingsFilteredDataSource extends SettingsDataSource {

  public Predicate<String[]> createPathFilter();

  public SettingsDataSource getDelegateDataSource();

  public static interface Builder {

    public Builder pathFilter(@Nullable List<String> paths);

    public Builder regexFilter(@Nullable List<Pattern> regexes);

    public Builder wrappedDatasource(@Nullable SettingsDataSource datasource);

    public SettingsFilteredDataSource build();
  }
}
