package de.mitalio.updater.utils.messaging;

import java.io.Serializable;

/** Interface for messages to be displayed within the UI.
 * 
 * 
 */
public interface Message extends Serializable {
	/** returns the {@link MessageType} of this message
	 * 
	 * @return type set for the current message 
	 */
	public MessageType getType();

	/** returns the HTML content of this message
	 * 
	 * @return HTML content
	 */
	public String getHTMLContent();

	/**
	 * returns the caption for this message
	 * 
	 * @return caption for this message
	 */
	public String getCaption();

	/** Builder interface for implementations of {@link Message}. 
	 * 
	 * @param <M> type of {@link Message} this instance creates
	 */
	public interface MessageBuilder<M extends Message> {
		/**
		 * sets the type
		 * 
		 * @param type type for this message
		 * @return {@link MessageBuilder} carrying the set parameters
		 */
		public MessageBuilder<M> withType(final MessageType type);

		/**
		 * sets the HTML content for this message
		 * 
		 * @param content HTML content for this message
		 * @return {@link MessageBuilder} carrying the set parameters
		 */
		public MessageBuilder<M> withHTMLContent(final String content);

		/**
		 * sets a caption for a message
		 * 
		 * @param caption message caption
		 * @return {@link MessageBuilder} carrying the set parameters
		 */
		public MessageBuilder<M> withCaption(final String caption);

		/**
		 * builds the message and returns the result of this build process
		 * 
		 * @return corresponding result of the build process
		 */
		public M finish();

		/**
		 * finishes and adds the message to {@link MessageManager} instances. Those instances will propably make reported messages available asynchronously.
		 * 
		 * @return {@link MessageBuilder} carrying the set parameters
		 */
		public MessageBuilder<M> send();

		/**
		 * finishes and adds the message to {@link MessageDisplay} instances.
		 *
		 * @param display to display this message
		 * 
		 * @return {@link MessageBuilder} carrying the set parameters
		 */
		public MessageBuilder<M> send(final MessageDisplay display);
	}
}
