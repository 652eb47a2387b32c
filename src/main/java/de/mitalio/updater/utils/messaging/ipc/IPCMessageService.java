/*
 * Remote interface for posting one message; every call may fail with RemoteException.
 */
package de.mitalio.updater.utils.messaging.ipc;

import de.mitalio.updater.utils.messaging.Message;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IPCMessageService extends Remote {
	public void post(Message message) throws RemoteException;
}
