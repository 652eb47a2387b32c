package de.mitalio.updater.application.main.errors;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Specifies an abstract error representation.<br/>
 * Please follow these steps to create an {@link Error}:<br/>
 * <ol>
 * <li>Pick an int code from {@link ErrorCodes}. If no code fits your purpose, you have to create a new
 * code in the {@link ErrorCodes} class. If a code was used previously (and not by a constant), it is your responsibility to
 * replace the code with a constant.</li>
 * <li>Initialize the bundle of the {@link ErrorCodeMessage}. Use the {@link ErrorManager}-specific
 * {@link ErrorManager#newErrorBuilder() newErrorBuilder} to create a new {@link Error} by fluently using the
 * {@link ErrorBuilder} created with the {@link ErrorManager}.</li>
 * <li>Building the {@link Error} adds it to the creating {@link ErrorManager}. Pick the {@link Error} to
 * report and publish it by calling {@link ErrorManager#publish(Error...)}.
 * </ol>
 * <br/>
 */
public interface Error extends Serializable, Comparable<Error> {

	/**
	 * Errors are ordered by severity first and by timestamp second, so severity dominates sorting.
	 */
	ErrorSeverityType getSeverity();

	/**
	 * @see ErrorCodes
	 */
	int getCode();

	/**
	 * Milliseconds since the epoch; the default builder accepts only values greater than zero.
	 */
	long getTimestamp();

	Date getTimestampAsDate();

	Calendar getTimestampAsCalendar();

	/**
	 * These arguments fill the placeholders of the localized content text looked up for this
	 * error's code.
	 */
	Object[] getArguments();

	/**
	 * Adds the error to the specified manager.
	 * 
	 * @param manager
	 *            not null
	 * @return true, if the error was successfully added. If not, you should be prepared for resending the error.
	 */
	boolean addTo(ErrorManager manager);

	/**
	 * Obtained from ErrorManager.newErrorBuilder(); build() also adds the error to that manager,
	 * so no separate add call is needed.
	 */
	public interface ErrorBuilder {

		Error build();

		ErrorBuilder severity(ErrorSeverityType severity);

		ErrorBuilder code(int code);

		ErrorBuilder now();

		ErrorBuilder timestamp(long millis);

		ErrorBuilder timestamp(Date date);

		ErrorBuilder timestamp(Calendar calendar);

		/**
		 * Replaces all arguments collected so far, including those from addArgument.
		 */
		ErrorBuilder arguments(Object... arguments);

		ErrorBuilder addArgument(Object argument);
	}

}
