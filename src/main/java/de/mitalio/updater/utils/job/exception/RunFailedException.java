package de.mitalio.updater.utils.job.exception;

import com.google.common.base.Preconditions;

/**
 * Checked variant of RunFailedError that callers must declare or catch. The cause and message
 * constructors throw NullPointerException on null.
 */
public final class RunFailedException extends Exception {
	private static final long serialVersionUID = 5669674621512111747L;

	/**
	 * Default constructor.
	 */
	public RunFailedException() {
		super();
	}

	/**
	 * Constructor with a cause.
	 * @param cause given cause for this exception
	 */
	public RunFailedException(final Throwable cause) {
		super(Preconditions.checkNotNull(cause, "missing cause"));
	}

	/**
	 * Constructor with a message.
	 * @param message given message for this exception
	 */
	public RunFailedException(final String message) {
		super(Preconditions.checkNotNull(message, "missing message"));
	}

}
