package de.mitalio.updater.utils.messaging;

import java.io.Closeable;

/** manager instances, which are able to handle and manage messages for various usages.
 * 
 * Implementations for this interface have to implement {@link MessageDisplay} for adding messages internally.
 * 
 *
 */
public interface MessageManager extends Closeable, MessageDisplay {
	/**
	 * removes all messages from the current instance
	 * 
	 * <p>
	 * This action shall not fail (return <code>false</code>) whilst it will be executed during the {@link MessageManager} constructor.
	 * </p>
	 * 
	 * @return <code>true</code> if messages were cleared, <code>false</code> otherwise.
	 */
	public boolean clearMessages();

	/**
	 * removes a message from the current instance 
	 * 
	 * @param message message to remove from this {@link MessageManager}
	 */
	public void removeMessage(Message message);

	/**
	 * creates a {@link de.mitalio.updater.utils.messaging.Message.MessageBuilder} able to create ready-to-send messages
	 * 
	 * @return {@link de.mitalio.updater.utils.messaging.Message.MessageBuilder} for the current {@link MessageManager} instance 
	 */
	public Message.MessageBuilder<Message> createMessage();

	/**
	 * returns the socket server's port
	 * 
	 * @return the socket server's port
	 */
	public int getSocketServerPort();

	/**
	 * adds a new {@link MessageObserver} to this {@link MessageManager}.
	 * 
	 * @param observer observer to inform about manager changes
	 */
	public void addObserver(final MessageObserver observer);
}
