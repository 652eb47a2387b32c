package de.mitalio.updater.utils.dataprovisioning.ipc;

import java.io.Closeable;
import java.io.IOException;

/**
 * Specifies a Server that serves a {@link de.mitalio.updater.utils.dataprovisioning.DOProvider} to remote clients.
 */
public interface IPCServer extends Closeable {

  /**
   * Starts the server.
   *
   * @throws IOException
   *           if starting the server fails
   */
  void start() throws IOException;


  /**
   * Returns the service port.
   *
   * @return the service port
   */
  int getPort();
}
