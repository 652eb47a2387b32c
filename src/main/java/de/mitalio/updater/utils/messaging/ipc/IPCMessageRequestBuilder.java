/*
 * Builder for message requests, adding nothing to the generic message builder.
 */
package de.mitalio.updater.utils.messaging.ipc;

import de.mitalio.updater.utils.messaging.Message;

public interface IPCMessageRequestBuilder extends Message.MessageBuilder<Message> {
}
