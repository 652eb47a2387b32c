/*
 * Builds a Message from the type, caption and HTML content collected by the inherited builder. It
 * sends the message either to the client it was created for or to any given display. finish()
 * validates and constructs the message. Both send variants call finish() first and return this
 * builder for chaining.
 */
package de.mitalio.updater.utils.messaging.ipc.rmi;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.messaging.AbstractMessageBuilder;
import de.mitalio.updater.utils.messaging.Message;
import de.mitalio.updater.utils.messaging.MessageDisplay;
import de.mitalio.updater.utils.messaging.MessageImpl;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageClient;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageRequestBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RMIIPCMessageRequestBuilder extends AbstractMessageBuilder<Message> implements IPCMessageRequestBuilder {

	private static final Logger LOGGER = LoggerFactory.getLogger(RMIIPCMessageRequestBuilder.class);

	private IPCMessageClient client;

	public RMIIPCMessageRequestBuilder(final IPCMessageClient client) {
		Preconditions.checkNotNull(client, "Missing client.");
		this.client = client;
	}

	@Override
	public final Message finish() {
		// All three parts are required; a null part fails with NullPointerException naming it,
		// before anything is sent.
		Preconditions.checkNotNull(getType4Message(), "missing type");
		Preconditions.checkNotNull(getCaption4Message(), "missing caption");
		Preconditions.checkNotNull(getHtmlContent4Message(), "missing content");
		final Message buildResult = new MessageImpl(getType4Message(), getCaption4Message(), getHtmlContent4Message());
		LOGGER.trace(this + " created: " + buildResult);
		return buildResult;
	}

	@Override
	public final Message.MessageBuilder<Message> send() {
		client.addMessage(finish());
		return this;
	}

	@Override
	public final Message.MessageBuilder<Message> send(final MessageDisplay display2send2) {
		display2send2.addMessage(finish());
		return this;
	}
}
