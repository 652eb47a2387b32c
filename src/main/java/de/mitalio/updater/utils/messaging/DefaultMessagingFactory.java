/*
 * Builds the messaging parts: in-process message managers, and RMI clients that reach a manager's
 * servant on localhost. newMessageClient turns a port into an RMI URL and leaves the registry
 * lookup to the returned client.
 */
package de.mitalio.updater.utils.messaging;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.messaging.ipc.IPCMessageClient;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageRequestBuilder;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageService;
import de.mitalio.updater.utils.messaging.ipc.rmi.RMIIPCMessageClient;
import de.mitalio.updater.utils.messaging.ipc.rmi.RMIIPCMessageRequestBuilder;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.NotBoundException;

public enum DefaultMessagingFactory implements MessagingFactory {
	INSTANCE;

	@VisibleForTesting
	final static String LOOKUP_PATH_FORMAT = "rmi://localhost:%d/" + Constants.LOOKUP_NAME;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MessageManager newMessageManager(final boolean createSocketServer) throws IOException {
		return new MessageManagerImpl(createSocketServer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IPCMessageClient newMessageClient(final int port) {
		// Zero or negative ports throw IllegalArgumentException; no upper bound is checked.
		Preconditions.checkArgument(port > 0);

		final String lookupPath = String.format(LOOKUP_PATH_FORMAT, port);

		// The lookup runs when the client invokes this supplier, not here, so the client can be
		// created before the servant is bound; an unbound name becomes an IOException.
		return new RMIIPCMessageClient(() -> {
			try {
				return (IPCMessageService) Naming.lookup(lookupPath);
			} catch (final NotBoundException e) {
				throw new IOException(lookupPath + " is not bound yet", e);
			}
		});
	}

	/**
	 * @see de.mitalio.updater.utils.messaging.MessagingFactory#newIPCMessageRequestBuilder(de.mitalio.updater.utils.messaging.ipc.IPCMessageClient)
	 */
	@Override
	public IPCMessageRequestBuilder newIPCMessageRequestBuilder(final IPCMessageClient client) {
		Preconditions.checkNotNull(client, "missing client");
		return new RMIIPCMessageRequestBuilder(client);
	}

}
