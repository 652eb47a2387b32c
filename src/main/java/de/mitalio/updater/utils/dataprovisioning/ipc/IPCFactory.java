package de.mitalio.updater.utils.dataprovisioning.ipc;

import de.mitalio.updater.utils.dataprovisioning.DOProvider;

import java.nio.file.Path;

/**
 * Specifies a factory that can spawn {@link IPCServer}s and {@link IPCClient}s.
 *
 */
public interface IPCFactory {

  /**
   * Creates an ipc server serving the given {@code delegate}.
   *
   * @param delegate
   *          the data {@link DOProvider} to serve
   * @param dataDirectory
   *          the data directory to put the provide data objects to
   * @return a new {@link IPCServer}
   */
  IPCServer newServer(DOProvider delegate, Path dataDirectory);


  /**
   * Creates an ipc client that connects to a {@link DOProvider} serving within a server created by {@link #newServer(DOProvider, Path)}.
   *
   * @param dataDirectory
   *          the data directory
   * @param port
   *          the port of the server to connect to
   * @return a new {@link IPCClient}
   */
  IPCClient newClient(Path dataDirectory, int port);

  /**
   * Creates an ipc client that connects to a {@link DOProvider} serving within a server created by {@link #newServer(DOProvider, Path)}.
   *
   * @param dataDirectory
   *          the data directory
   * @param port
   *          the port of the server to connect to
   * @param timeout
   *          a timeout
   * @return a new {@link IPCClient}
   * @deprecated use {@link #newClient(Path, int)} instead
   */
  @Deprecated
  IPCClient newClient(Path dataDirectory, int port, long timeout);
}
