/*
 * Publishes a DOProvider to other processes over Java RMI. start() first tries to create an RMI
 * registry on the port fixed at construction. If that fails with ExportException, it takes a
 * reference to the registry on that port and unbinds every name in it. It then binds a new
 * RMIServant under Constants.LOOKUP_NAME. close() unbinds all names, then unexports the servant
 * and, only if this instance created it, the registry. Calling close() before start() does
 * nothing, because every field it touches is still null.
 */
package de.mitalio.updater.utils.dataprovisioning.ipc.rmi;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.dataobject.DOConstants;
import de.mitalio.updater.utils.dataprovisioning.DOProvider;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCServer;
import de.mitalio.utils.SocketUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RMIIPCServer implements IPCServer {

  private static final Logger LOGGER = LoggerFactory.getLogger(RMIIPCServer.class);

  private final Path dataDirectory;
  private final DOProvider   delegate;
  private final int          port;

  /**
   * The registry that start() binds into, whether created here or looked up; clearRegistry() works
   * on this one.
   */
  private Registry           registry;
  /**
   * Non-null only when start() itself created the registry, so close() never unexports a registry
   * obtained through getRegistry.
   */
  private Registry           createdRegistry;
  private RMIServant         servant;

  public RMIIPCServer(DOProvider delegate, Path dataDirectory) {
    this.delegate = Preconditions.checkNotNull(delegate);
    // The port is chosen once, so getPort() returns the same value before and after start().
    port = SocketUtils.getFirstFreePort(DOConstants.MIN_PORT);
    this.dataDirectory = Preconditions.checkNotNull(dataDirectory);
  }

  /**
   * Unbinds every name the registry lists, not only LOOKUP_NAME; a name that is already gone when
   * unbind runs is skipped.
   */
  private void clearRegistry() throws AccessException, RemoteException {
    if (registry != null) {
      for (String name : registry.list()) {
        try {
          LOGGER.trace("going to unbind {} from {}", name, registry);
          registry.unbind(name);
          LOGGER.debug("unbound {} from {}", name, registry);
        } catch (NotBoundException ignore) {
          // ignore
        }
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void close() throws IOException {
    try {
      // The finally block still unexports the servant and the created registry when unbinding
      // throws a RemoteException.
      clearRegistry();
    } finally {
      if (servant != null) {
        // Passing true unexports even while calls are pending; nulling the field makes a second
        // close() skip this step.
        UnicastRemoteObject.unexportObject(servant, true);
        servant = null;
      }
      if (createdRegistry != null) {
        UnicastRemoteObject.unexportObject(createdRegistry, true);
        createdRegistry = null;
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public int getPort() {
    return port;
  }

  /** {@inheritDoc} */
  @Override
  public void start() throws IOException {
    try {
      registry = LocateRegistry.createRegistry(port);
      createdRegistry = registry;
      LOGGER.info("created new registry at port {}: {}", port, registry);
    } catch (ExportException e) {
      registry = LocateRegistry.getRegistry(port);
      LOGGER.info("retrieved registry for port {}: {}", port, registry);
      clearRegistry();
      LOGGER.info("cleared registry", port, registry);
    }

    try {
      // Constructing the UnicastRemoteObject subclass exports it. The field is assigned before
      // bind, so close() can unexport it even when bind fails.
      servant = new RMIServant(delegate, dataDirectory);
      LOGGER.trace("going to bind {} to {} at {}", servant, Constants.LOOKUP_NAME, registry);
      registry.bind(Constants.LOOKUP_NAME, servant);
      LOGGER.info("bound {} to {} at {}", servant, Constants.LOOKUP_NAME, registry);
    } catch (AlreadyBoundException e) {
      // Reached when LOOKUP_NAME is bound again between clearing and binding; the caller sees an
      // IOException, as start() declares.
      throw new IOException("failed to bind dataprovisioning registry to port " + port, e);
    }
  }
}
