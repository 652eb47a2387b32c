package de.mitalio.updater.utils.dataprovisioning.ipc.rmi;

final class Constants {

  public static final String        LOOKUP_NAME           = "de/mitalio/updater/dataprovisioning/v1";

  /**
   * private constructor to override the default's one access modifier.
   */
  private Constants() {
    throw new AssertionError("no instance");
  }
}
