/*
 * Singleton IPCFactory backed by Java RMI. newServer wraps the provider in an RMIIPCServer.
 * newClient returns an RMIService2IPCClientAdapter that deserializes with the JAXB deserializer
 * and looks up the service lazily, through a supplier. Clients only null-check dataDirectory and
 * do not pass it on.
 */
package de.mitalio.updater.utils.dataprovisioning.ipc.rmi;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.dataobject.jaxb.JAXBDataObjectDeserializer;
import de.mitalio.updater.utils.dataprovisioning.DOProvider;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCClient;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCFactory;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCServer;

import java.io.IOException;
import java.nio.file.Path;
import java.rmi.Naming;
import java.rmi.NotBoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum RMIRPCFactory implements IPCFactory {

  INSTANCE;

  private static final String LOOKUP_PATH_FORMAT = "rmi://localhost:%d/" + Constants.LOOKUP_NAME;

  private static final Logger LOGGER = LoggerFactory.getLogger(RMIRPCFactory.class);

  /** {@inheritDoc} */
  @Override
  public IPCClient newClient(Path dataDirectory, int port) {
    Preconditions.checkNotNull(dataDirectory);
    String lookupPath = String.format(LOOKUP_PATH_FORMAT, port);
    // No lookup happens here: the lambda runs each time the adapter loads a stub into its cache.
    // NotBoundException becomes an IOException, the one type the adapter's loader passes through
    // to callers.
    return new RMIService2IPCClientAdapter(JAXBDataObjectDeserializer.INSTANCE, () -> {
      try {
        return (RMIService) Naming.lookup(lookupPath);
      } catch (NotBoundException e) {
        throw new IOException(lookupPath + " is not bound yet", e);
      }
    });
  }

  /** {@inheritDoc} */
  @Override
  public IPCClient newClient(Path dataDirectory, int port, long timeout) {
    Preconditions.checkNotNull(dataDirectory);
    // The timeout is only logged; the call behaves exactly like the two-argument newClient.
    LOGGER.warn("ipc client is created providing a timeout value off {} that will be ignored by {}", timeout, this);
    return newClient(dataDirectory, port);
  }

  /** {@inheritDoc} */
  @Override
  public IPCServer newServer(DOProvider delegate, Path dataDirectory) {
    Preconditions.checkNotNull(delegate);
    Preconditions.checkNotNull(dataDirectory);
    return new RMIIPCServer(delegate, dataDirectory);
  }
}
