package de.mitalio.updater.utils.job.exception;

import com.google.common.base.Preconditions;

/**
 * Checked variant of RevertFailedError that callers must declare or catch. The cause and message
 * constructors throw NullPointerException on null.
 */
public final class RevertFailedException extends Exception {
	private static final long serialVersionUID = 5669674621512111747L;

	/**
	 * Default constructor.
	 */
	public RevertFailedException() {
		super();
	}

	/**
	 * Constructor with a cause.
	 * @param cause given cause for this exception
	 */
	public RevertFailedException(final Throwable cause) {
		super(Preconditions.checkNotNull(cause, "missing cause"));
	}

	/**
	 * Constructor with a message.
	 * @param message given message for this exception
	 */
	public RevertFailedException(final String message) {
		super(Preconditions.checkNotNull(message, "missing message"));
	}
}
