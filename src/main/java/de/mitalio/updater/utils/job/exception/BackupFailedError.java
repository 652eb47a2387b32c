package de.mitalio.updater.utils.job.exception;

import com.google.common.base.Preconditions;

/**
 * Unchecked Error, so catch (Exception) blocks do not intercept it. The cause and message
 * constructors throw NullPointerException on null.
 */
public final class BackupFailedError extends Error {
	private static final long serialVersionUID = 5669674621512111747L;

	/**
	 * Default constructor.
	 */
	public BackupFailedError() {
		super();
	}

	/**
	 * Constructor with a cause.
	 * @param cause given cause for this exception
	 */
	public BackupFailedError(final Throwable cause) {
		super(Preconditions.checkNotNull(cause, "missing cause"));
	}

	/**
	 * Constructor with a message.
	 * @param message given message for this exception
	 */
	public BackupFailedError(final String message) {
		super(Preconditions.checkNotNull(message, "missing message"));
	}
}
