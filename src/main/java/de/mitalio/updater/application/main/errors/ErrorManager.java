package de.mitalio.updater.application.main.errors;

import de.mitalio.updater.utils.messaging.MessageManager;

import java.util.List;

/**
 * Specifies a manager of errors for one application subsystem. The error management life cycle is as follows:<br/>
 * <ol>
 * <li>
 * You create an {@link Error}:
 * <ol>
 * <li>Pick the proper {@link Error} code from {@link ErrorCodes}. If no code fits your purpose, you have to create a new
 * code in the {@link ErrorCodes} class.</li>
 * <li>Initialize the bundle of the {@link ErrorCodeMessage}.</li>
 * <li>Create a new {@link Error.ErrorBuilder} by {@link #newErrorBuilder() newErrorBuilder()} and specify it
 * as desired:
 * <ol>
 * <li>{@link Error.ErrorBuilder#now() now()}, {@link Error.ErrorBuilder#timestamp(long) timestamp(long)} or
 * {@link Error.ErrorBuilder#timestamp(java.util.Date) timestamp(Date)} or
 * {@link Error.ErrorBuilder#timestamp(java.util.Calendar) timestamp(Calendar)}
 * sets the timestamp used for the {@link Error}.</li>
 * <li>{@link Error.ErrorBuilder#arguments(Object[]) arguments(Object &#x5B&#x5D)} sets the error arguments used for
 * formatting the {@link ErrorCodeMessage} content</li>
 * </ol>
 * </li>
 * </ol>
 * </li>
 * <li>{@link Error.ErrorBuilder#build() build()} {@link #add(Error) adds} the {@link Error} to the builder's
 * {@link ErrorManager}. This means, the {@link ErrorManager} knows the {@link Error}, but the {@link Error}
 * has not been published yet.</li>
 * <li>After you have added all desired {@link Error}s to the {@link ErrorManager}, publish them by calling
 * {@link #publish(Error...) publish(Error...)} from the same {@link ErrorManager}.</li>
 * </ol>
 * 
 */
public interface ErrorManager {

	/**
	 * <p>
	 * Creates an {@link Error.ErrorBuilder} which adds the built {@link Error}s to this {@link ErrorManager}.
	 * </p>
	 * 
	 * @return a not null {@link Error.ErrorBuilder}
	 */
	Error.ErrorBuilder newErrorBuilder();

	/**
	 * In ErrorManagerImpl, publish without a connected MessageManager still moves the errors to
	 * the published list, but the resulting message is only logged. Passing null disconnects the
	 * manager again.
	 */
	void connectMessageManager(MessageManager manager);

	/**
	 * Clients can NOT modify the returned list.<br/>
	 * Internal implementations need this list to determine which errors have been added but not published yet.
	 * 
	 * @return not null, unmodifiable list of the unpublished {@link Error}s of this {@link ErrorManager}
	 */
	List<Error> getUnpublishedErrors();

	/**
	 * Clients can NOT modify the returned list.<br/>
	 * Internal implementations need this list to determine which errors have been published.
	 * 
	 * @return not null, unmodifiable list of the published {@link Error}s of this {@link ErrorManager}
	 */
	List<Error> getPublishedErrors();

	/**
	 * Clients can NOT modify the returned list.<br/>
	 * 
	 * @return not null, unmodifiable list of all {@link Error}s of this {@link ErrorManager}
	 */
	List<Error> getAllErrors();

	/**
	 * Forwards all unpublished {@link Error}s to {@link ErrorManager#publish(Error...)}.
	 * 
	 */
	void publishAll();

	/**
	 * Moves each given error that is still unpublished to the published list and sends all moved
	 * errors together as one ErrorCodeMessage. Returns true only if none of the given errors is
	 * still unpublished afterwards. An empty array sends nothing and only logs a warning. Errors
	 * sharing a code produce one entry, holding the arguments of the last of them.
	 */
	boolean publish(Error... errors);

	/**
	 * Adds the specified error to the internal list of {@link #getUnpublishedErrors() UNPUBLISHED errors}.
	 * <p>
	 * <b>Clients should BE AWARE of the return value: that this method does not verify whether the error can be
	 * published (at creation time), it just adds it silently.
	 * </p>
	 * 
	 * @param error
	 *            not null
	 * @return true if and only if the error has been accepted. Always re-add the error if this method returns false to
	 *         keep your errors in the error mechanism!
	 */
	boolean add(Error error);

	/**
	 * Determines whether the error (equals-semantics) has been added but not published yet.
	 * 
	 * @param error
	 *            not null
	 * @return true, if the specified error has been {@link #add(Error) added} and not published yet
	 */
	boolean isHasBeenAddedAndNotPublishedYet(Error error);
}
