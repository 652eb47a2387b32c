package de.mitalio.updater.utils.messaging;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Default implementation of {@link Message}.
 * 
 * 
 */
public class MessageImpl implements Message {
	private static final long serialVersionUID = 1183811011417071313L;
	private final MessageType type;
	private final String htmlContent;
	private final String caption;

	/**
	 * Message builder implementation, which delivers messages to an underlying {@link MessageManager}.
	 * 
	 *
	 */
	static class MessageBuilderImpl extends AbstractMessageBuilder<Message> {
		private final static Logger LOGGER = LoggerFactory.getLogger(MessageBuilderImpl.class);
		private final MessageManager manager;

		/**
		 * constructs a new {@link MessageBuilderImpl} to build into {@link MessageManager}.
		 * 
		 * @param manager manager to deliver messages to
		 */
		public MessageBuilderImpl(final MessageManager manager) {
			super();
			Preconditions.checkNotNull(manager, "Missing manager.");
			this.manager = manager;
		}

		/** 
		 * {@inheritDoc}
		 */
		@Override
		public final Message finish() {
			Preconditions.checkNotNull(getType4Message(), "missing type");
			Preconditions.checkNotNull(getCaption4Message(), "missing type");
			Preconditions.checkNotNull(getHtmlContent4Message(), "missing type");

			final Message buildResult = new MessageImpl(getType4Message(), getCaption4Message(), getHtmlContent4Message());
			LOGGER.trace(this + " created: " + buildResult);

			return buildResult;
		}

		@Override
		public final String toString() {
			final String super2String = super.toString();
			return super2String.substring(0, super2String.length() - 1) + ", manager=" + this.manager + "]";
		}

		/** 
		 * {@inheritDoc}
		 */
		@Override
		public final MessageBuilder<Message> send() {
			this.manager.addMessage(this.finish());
			return this;
		}

		/** 
		 * {@inheritDoc}
		 */
		@Override
		public final MessageBuilder<Message> send(MessageDisplay display) {
			display.addMessage(this.finish());
			return this;
		}

	}

	/** 
	 * constructs a new {@link Message}.
	 */
	protected MessageImpl() {
		super();
		this.type = null;
		this.caption = null;
		this.htmlContent = null;
	}

	/** 
	 * constructs a new {@link Message}.
	 * 
	 * @param type the type set. Must not be <code>NULL</code>
	 * @param caption the caption set. Must not be <code>NULL</code>
	 * @param htmlContent the HTML content set. Must not be <code>NULL</code>
	 */
	public MessageImpl(final MessageType type, final String caption, final String htmlContent) {
		super();
		Preconditions.checkNotNull(type, "missing message type");
		Preconditions.checkNotNull(caption, "missing message caption");
		Preconditions.checkNotNull(htmlContent, "missing message content");

		this.type = type;
		this.caption = caption;
		this.htmlContent = htmlContent;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final MessageType getType() {
		return this.type;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final String getHTMLContent() {
		return this.htmlContent;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final String getCaption() {
		return this.caption;
	}

	@Override
	public final String toString() {
		return getClass().getSimpleName() + " [type=" + this.type + ", htmlContent=" + this.htmlContent + ", htmlCaption=" + this.caption + "]";
	}

}
