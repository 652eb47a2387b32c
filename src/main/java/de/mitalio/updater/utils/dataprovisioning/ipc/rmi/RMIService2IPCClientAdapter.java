/*
 * Client-side IPCClient on top of a remotely looked-up RMIService. The stub sits in a Guava
 * LoadingCache under one fixed key. The first call runs the supplier, and later calls reuse that
 * stub until disposeRMI() invalidates it. On a RemoteException, each method rethrows the cause if
 * it is one of its declared exception types. Otherwise it drops the stub, so the next call looks
 * the service up again, and rethrows the RemoteException.
 */
package de.mitalio.updater.utils.dataprovisioning.ipc.rmi;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.dataobject.DataObject;
import de.mitalio.updater.utils.dataobject.DataObjectDeserializer;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionException;
import de.mitalio.updater.utils.dataprovisioning.NoSuchDataObjectException;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCClient;
import de.mitalio.utils.io.IOSupplier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class RMIService2IPCClientAdapter implements IPCClient {

  /**
   * The only key ever used, so together with maximumSize(1) the cache holds at most one stub.
   */
  private static final String                           CACHE_KEY = "rmi";

  private static final Logger                           LOGGER    = LoggerFactory.getLogger(RMIService2IPCClientAdapter.class);

  private final DataObjectDeserializer                  dataObjectDeserializer;

  private final LoadingCache<String, RMIService> rmiCache;

  RMIService2IPCClientAdapter(DataObjectDeserializer dataObjectDeserializer, final IOSupplier<RMIService> rmiSupplier) {
    this.dataObjectDeserializer = Preconditions.checkNotNull(dataObjectDeserializer);
    // The removal listener only logs; dropping a stub needs no other cleanup.
    rmiCache = CacheBuilder.newBuilder().maximumSize(1).removalListener(notification -> LOGGER.debug("invalidated rmi: {}", notification.getValue())).build(
        new CacheLoader<String, RMIService>() {

          @Override
          public RMIService load(String key) throws Exception {
            try {
              RMIService rmi = rmiSupplier.get();
              LOGGER.info("created new rmi: {}", rmi);
              return rmi;
            } catch (IOException e) {
              LOGGER.warn("failed to create new rmi: {}", e.getMessage());
              // Rethrowing makes the cache wrap the failure in an ExecutionException that
              // retrieveRMI() unwraps. Guava does not cache a failed load, so the next call
              // retries the lookup.
              throw e;
            }
          }
        });
  }

  /** {@inheritDoc} */
  @Override
  public void close() throws IOException {
    // Invalidating drops the stub, and cleanUp() runs the cache's pending maintenance; both are
    // harmless when no stub was ever loaded.
    disposeRMI();
    // clean the cache - there can not be a service defined but that is okay
    rmiCache.cleanUp();
  }

  /**
   * Synchronized together with disposeRMI(), so fetching and discarding the stub do not
   * interleave. An IOException cause is rethrown as is; any other checked cause becomes an Error.
   */
  private synchronized RMIService retrieveRMI() throws IOException {
    try {
      return rmiCache.get(CACHE_KEY);
    } catch (ExecutionException e) {
      if (e.getCause() instanceof IOException) {
        throw (IOException) e.getCause();
      }
      throw new Error(e);
    }
  }

  private synchronized void disposeRMI() {
    rmiCache.invalidateAll();
  }

  /** {@inheritDoc} */
  @Override
  public Path provide(DOI doi) throws DataProvisionException, NoSuchDataObjectException, IOException {
    try {
      // The servant sends the path as a string; it is turned back into a Path only on the client
      // side.
      return Paths.get(retrieveRMI().provide(doi));
    } catch (RemoteException e) {
      if (e.getCause() instanceof DataProvisionException) {
        throw (DataProvisionException) e.getCause();
      } else if (e.getCause() instanceof NoSuchDataObjectException) {
        throw (NoSuchDataObjectException) e.getCause();
      } else if (e.getCause() instanceof IOException) {
        throw (IOException) e.getCause();
      } else {
        // The failure is not one the provider declared, so the cached stub is discarded and the
        // next call performs a fresh lookup.
        disposeRMI();
        throw e;
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public DataObject loadDataObject(DOI doi) throws IOException, DataProvisionException, NoSuchDataObjectException {
    final Path doPath;
    try {
      String doPathString = retrieveRMI().loadDataObject(doi);
      doPath = Paths.get(doPathString);
    } catch (RemoteException e) {
      if (e.getCause() instanceof DataProvisionException) {
        throw (DataProvisionException) e.getCause();
      } else if (e.getCause() instanceof NoSuchDataObjectException) {
        throw (NoSuchDataObjectException) e.getCause();
      } else if (e.getCause() instanceof IOException) {
        throw (IOException) e.getCause();
      } else {
        disposeRMI();
        throw e;
      }
    }
    // The servant only returns a file path; the object is read from that file on the client's side
    // through the supplier given to the deserializer.
    return dataObjectDeserializer.deserialize(() -> Files.newInputStream(doPath));
  }

  /** {@inheritDoc} */
  @Override
  public boolean checkIfProvidable(DOI doi) throws IOException, DataProvisionException {

    try {
      return retrieveRMI().checkIfProvidable(doi);
    } catch (RemoteException e) {
      // Unlike the other methods, there is no NoSuchDataObjectException branch, matching
      // checkIfProvidable's throws clause.
      if (e.getCause() instanceof DataProvisionException) {
        throw (DataProvisionException) e.getCause();
      } else if (e.getCause() instanceof IOException) {
        throw (IOException) e.getCause();
      } else {
        disposeRMI();
        throw e;
      }
    }
  }

}
