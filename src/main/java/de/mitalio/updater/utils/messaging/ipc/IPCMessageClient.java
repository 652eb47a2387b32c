/*
 * A closable message display that also hands out builders for message requests.
 */
package de.mitalio.updater.utils.messaging.ipc;

import de.mitalio.updater.utils.messaging.MessageDisplay;

import java.io.Closeable;

public interface IPCMessageClient extends MessageDisplay, Closeable {
	IPCMessageRequestBuilder createMessageRequest();
}
