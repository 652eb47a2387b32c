/*
 * Server-side remote object that forwards each call to the wrapped DOProvider after a null check
 * on the DOI. Because it extends UnicastRemoteObject, constructing it also exports it. Results
 * cross the wire as strings, not objects. provide sends the provider's result via toString().
 * loadDataObject makes the provider load the object, then returns the path of its XML file under
 * the data directory.
 */
package de.mitalio.updater.utils.dataprovisioning.ipc.rmi;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.dataprovisioning.DOProvider;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionException;
import de.mitalio.updater.utils.dataprovisioning.NoSuchDataObjectException;

import java.io.IOException;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RMIServant extends UnicastRemoteObject implements RMIService {

  private static final long     serialVersionUID = 2486844949328143590L;

  private static final Logger   LOGGER           = LoggerFactory.getLogger(RMIServant.class);

  private final Path            dataDirectory;
  private final DOProvider delegate;

  /**
   * Leaves delegate and dataDirectory null, so only the two-argument constructor gives an instance
   * whose service methods have something to forward to.
   */
  protected RMIServant() throws RemoteException {
    delegate = null;
    dataDirectory = null;
  }

  public RMIServant(DOProvider delegate, Path dataDirectory) throws RemoteException {
    super();
    this.delegate = Preconditions.checkNotNull(delegate);
    this.dataDirectory = Preconditions.checkNotNull(dataDirectory);
  }

  /** {@inheritDoc} */
  @Override
  public boolean checkIfProvidable(final DOI doi) throws IOException, DataProvisionException {
    Preconditions.checkNotNull(doi);
    return delegate.checkIfProvidable(doi);
  }

  /** {@inheritDoc} */
  @Override
  public String provide(DOI doi) throws DataProvisionException, NoSuchDataObjectException, IOException {
    Preconditions.checkNotNull(doi);
    // Each declared exception is logged, then rethrown as a new instance that wraps the original.
    // Any other Throwable, runtime exceptions included, becomes an Error. The catch-all must stay
    // last, or it would swallow the specific cases.
    try {
      return delegate.provide(doi).toString();
    } catch (DataProvisionException e) {
      LOGGER.error("failed to provide {}", doi, e);
      throw new DataProvisionException(doi, e);
    } catch (NoSuchDataObjectException e) {
      LOGGER.error("failed to provide {}", doi, e);
      throw new NoSuchDataObjectException("Missing data object for " + doi, e);
    } catch (IOException e) {
      LOGGER.error("failed to provide {}", doi, e);
      throw new IOException(e);
    } catch (Throwable t) {
      LOGGER.error("failed to provide {}", doi, t);
      throw new Error(t);
    }
  }

  /** {@inheritDoc} */
  @Override
  public String loadDataObject(DOI doi) throws IOException, DataProvisionException, NoSuchDataObjectException {
    Preconditions.checkNotNull(doi);
    // don't deserialize the data object as we would need to marshall that onto the network
    // instead just point the client to the data object.xml file afterwards
    delegate.loadDataObject(doi);
    // With dataDirectory /data and DO name foo this yields /data/.do/foo/dataobject.xml. The path
    // is not checked for existence. The client opens it directly, so it must be readable from the
    // client's file system.
    return dataDirectory.resolve(".do").resolve(doi.getDOName()).resolve("dataobject.xml").toString();
  }

}
