/*
 * Remote contract between RMIServant and the client stub found in the registry. Every method also
 * declares RemoteException, as RMI requires. provide and loadDataObject return file system paths
 * as strings, which the client turns back into Path values.
 */
package de.mitalio.updater.utils.dataprovisioning.ipc.rmi;

import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionException;
import de.mitalio.updater.utils.dataprovisioning.NoSuchDataObjectException;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMIService extends Remote {

  boolean checkIfProvidable(DOI doi) throws RemoteException, IOException, DataProvisionException;

  String provide(DOI doi) throws RemoteException, DataProvisionException, NoSuchDataObjectException, IOException;

  String loadDataObject(DOI doi) throws RemoteException, IOException, DataProvisionException, NoSuchDataObjectException;
}
