package de.mitalio.updater.application.main.settings;

import javax.annotation.Nullable;

public interface SettingsS3DataSource extends SettingsDataSource {

  public String getRegion();

  public String getBucketName();

  /**
   * Any filter of a prefix to the objects of the amazon s3 bucket
   */
  public String getPrefix();

  public String getAccessKey();

  public String getSecretKey();

  /**
   * The timeouts may be null, unlike the primitive retry and TTL values below.
   */
  @Nullable
  public Integer getConnectionTimeout();

  @Nullable
  public Integer getSocketTimeout();

  @Nullable
  public Integer getRequestTimeout();

  @Nullable
  public Integer getExecutionTimeout();

  public int getMaxRetries();

  public long getConnectionTTL();
}
