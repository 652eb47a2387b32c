package de.mitalio.updater.utils.messaging;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Abstract super class for {@link Message} builders.
 * 
 * 
 * @param <M> type of {@link Message} this builder creates
 */
public abstract class AbstractMessageBuilder<M extends Message> implements Message.MessageBuilder<M> {
	private final static Logger LOGGER = LoggerFactory.getLogger(AbstractMessageBuilder.class);
	@Nullable
	private MessageType type4Message = MessageType.ADVICE;
	@Nullable
	private String htmlContent4Message = null;
	@Nullable
	private String caption4Message = null;

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Message.MessageBuilder<M> withType(final @Nullable MessageType type) {
		this.type4Message = type;
		return this;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Message.MessageBuilder<M> withHTMLContent(final @Nullable String htmlContent) {
		this.htmlContent4Message = htmlContent;
		return this;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Message.MessageBuilder<M> withCaption(final @Nullable String caption) {
		if (caption != null && (caption.toLowerCase().trim().startsWith("<html>") || caption.toLowerCase().trim().endsWith("</html>")))
			LOGGER.warn("HTML is not supported for captions: " + caption);
		this.caption4Message = caption;
		return this;
	}

	/**
	 * returns the message type set so far
	 * 
	 * @return message type, may be <code>null</code>
	 */
	protected final @Nullable MessageType getType4Message() {
		return type4Message;
	}

	/**
	 * returns the HTML content set so far
	 * 
	 * @return HTML content, may be <code>null</code>
	 */
	protected final @Nullable String getHtmlContent4Message() {
		return htmlContent4Message;
	}

	/**
	 * returns the caption set so far
	 * 
	 * @return caption, may be <code>null</code>
	 */
	protected final @Nullable String getCaption4Message() {
		return caption4Message;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [type4Message=" + type4Message + ", htmlContent4Message=" + htmlContent4Message + ", htmlCaption4Message=" + caption4Message + "]";
	}

}
