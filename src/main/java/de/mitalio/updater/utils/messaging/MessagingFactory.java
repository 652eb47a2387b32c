/*
 * Creates message managers, clients that talk to a manager on a given port, and request builders
 * bound to such a client.
 */
package de.mitalio.updater.utils.messaging;

import de.mitalio.updater.utils.messaging.ipc.IPCMessageClient;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageRequestBuilder;

import java.io.IOException;

public interface MessagingFactory {
	public MessageManager newMessageManager(boolean createSocketServer) throws IOException;

	public IPCMessageClient newMessageClient(int port);

	public IPCMessageRequestBuilder newIPCMessageRequestBuilder(final IPCMessageClient client);
}
