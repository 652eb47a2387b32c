/*
 * Server side of the RMI message service: an exported remote object that passes each posted
 * message to a consumer supplied at construction. Exporting happens in the UnicastRemoteObject
 * constructor, which is why both constructors may throw RemoteException.
 */
package de.mitalio.updater.utils.messaging.ipc.rmi;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.messaging.Message;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageService;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RMIIPCMessageServant extends UnicastRemoteObject implements IPCMessageService {

	private static final long serialVersionUID = 7707276652496114025L;

	private static final Logger LOGGER = LoggerFactory.getLogger(RMIIPCMessageServant.class);

	private final Consumer<Message> messageSink;

	/**
	 Creates a servant without a message sink.
	 */
	protected RMIIPCMessageServant() throws RemoteException {
		this.messageSink = null;
	}

	/**
	 Create a new servant and consume received messages via a configurable handler.
	 */
	public RMIIPCMessageServant(final Consumer<Message> messageSink) throws RemoteException {
		this.messageSink = Preconditions.checkNotNull(messageSink);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("messageSink", messageSink).toString();
	}

	@Override
	public void post(final Message request) {
		// Null messages are rejected before they reach the sink; remote calls arrive on RMI
		// runtime threads, so the sink runs there.
		Preconditions.checkNotNull(request);
		LOGGER.trace("received {}", request);
		messageSink.accept(request);
	}
}
