package de.mitalio.updater.utils.job.exception;

import com.google.common.base.Preconditions;

/**
 * Checked variant of BackupFailedError that callers must declare or catch. The cause and message
 * constructors throw NullPointerException on null.
 */
public final class BackupFailedException extends Exception {
	private static final long serialVersionUID = 5669674621512111747L;

	/**
	 * Default constructor.
	 */
	public BackupFailedException() {
		super();
	}

	/**
	 * Constructor with a cause.
	 * @param cause given cause for this exception
	 */
	public BackupFailedException(final Throwable cause) {
		super(Preconditions.checkNotNull(cause, "missing cause"));
	}

	/**
	 * Constructor with a message.
	 * @param message given message for this exception
	 */
	public BackupFailedException(final String message) {
		super(Preconditions.checkNotNull(message, "missing message"));
	}
}
