/*
 * Tracks errors through two copy-on-write lists. add puts an error into the unpublished list.
 * publish moves the given errors to the published list and turns their codes and arguments into
 * one ErrorCodeMessageImpl, which goes to the connected MessageManager. Membership uses equals,
 * and each insert or move is rechecked under the instance lock so concurrent calls never add or
 * move the same error twice. connectMessageManager must be called before publishing for the
 * message to be delivered.
 */
package de.mitalio.updater.application.main.errors.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.mitalio.updater.application.main.errors.Error;
import de.mitalio.updater.application.main.errors.Error.ErrorBuilder;
import de.mitalio.updater.application.main.errors.ErrorCodeMessage;
import de.mitalio.updater.application.main.errors.ErrorManager;
import de.mitalio.updater.utils.messaging.MessageManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ErrorManagerImpl implements ErrorManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(ErrorManagerImpl.class);
	
	/**
	 * Null until connectMessageManager is called. Publishing without it still moves errors to the
	 * published list but only logs the message.
	 */
	private MessageManager messageManager = null;

	private final List<Error> unpublishedErrors = new CopyOnWriteArrayList<Error>();
	private final List<Error> publishedErrors = new CopyOnWriteArrayList<Error>();
	
	@Override
	public ErrorBuilder newErrorBuilder() {
		return new ErrorImpl.ErrorImplBuilder(this);
	}
	
	@Override
	public boolean publish(Error... errors) {
		Preconditions.checkNotNull(errors);
		if (LOGGER.isTraceEnabled()){
			LOGGER.trace("Going to publish "+Arrays.toString(errors)+" by "+this);
		}
		boolean result = true;
		
		// Keyed by code: when two published errors share a code, only the later one's arguments
		// remain, so the message shows one section per code.
		Map<Integer, Object[]> errorContent4Message = new HashMap<Integer, Object[]>();
		for (Error error : errors) {
			if (this.unpublishedErrors.contains(error)) {
				// Rechecks under the lock, since another thread may have published the error
				// between the unlocked contains and here.
				synchronized (this) {
					if (this.unpublishedErrors.contains(error)) {
						this.unpublishedErrors.remove(error);
						this.publishedErrors.add(error);
						errorContent4Message.put(error.getCode(), error.getArguments());
					}
					else{
						LOGGER.warn("Can not publish "+error+", because it is unknown by "+this);	
					}
				}
			}
			else{
				LOGGER.warn("Can not publish "+error+", because it is unknown by "+this);
			}
			
			// Turns false once any given error is still unpublished after its attempt, and stays
			// false for the rest of the call.
			result = !this.unpublishedErrors.contains(error) && result;
			if (LOGGER.isDebugEnabled()){
				if (result){
					LOGGER.debug("Published "+error+" by "+this+" successfully");
				}
				else{
					LOGGER.debug("Failed to publish "+error+" by "+this);
				}
			}
		}
		
		// ErrorCodeMessageImpl rejects an empty map, so no message is built when nothing was
		// moved.
		if (!errorContent4Message.isEmpty()) {
			ErrorCodeMessage msg = new ErrorCodeMessageImpl(errorContent4Message);
			if (this.messageManager != null) {
				this.messageManager.addMessage(msg);
				LOGGER.info("Published "+msg+" to "+this.messageManager);
			} else {
				LOGGER.warn(this+" can not publish "+errorContent4Message+", because no "+MessageManager.class.getSimpleName()+" is present.");
			}
		} 
		else{
			LOGGER.warn("No "+Error.class.getSimpleName()+"s to publish to "+this.messageManager);
		}
		
		return result;
	}

	@Override
	public boolean add(Error error) {
		Preconditions.checkNotNull(error);
		if (LOGGER.isTraceEnabled()){
			LOGGER.trace("Going to add "+error+" by "+this);
		}
		
		// The lock keeps two threads from both appending equal errors after each saw them missing.
		if (!this.unpublishedErrors.contains(error)) {
			synchronized (this) {
				if (!this.unpublishedErrors.contains(error)) {
					this.unpublishedErrors.add(error);
				}
			}
		}
		
		// Reports membership after the attempt, so adding an error equal to one already waiting
		// also returns true.
		boolean result = this.unpublishedErrors.contains(error);
		if (LOGGER.isDebugEnabled()){
			if (result){
				LOGGER.debug("Added "+error+" to "+this+" successfully");
			}
			else{
				LOGGER.debug("Failed to add "+error+" to "+this);
			}
		}
		
		return result;
	}

	@Override
	public List<Error> getUnpublishedErrors() {
		// Read-only live view that reflects later adds and publishes.
		return Collections.unmodifiableList(this.unpublishedErrors);
	}

	@Override
	public List<Error> getPublishedErrors() {
		return Collections.unmodifiableList(this.publishedErrors);
	}

	@Override
	public List<Error> getAllErrors() {
		// Copies into a new list with published errors first, so the result is a snapshot.
		return Collections.unmodifiableList(Lists.newArrayList(Iterables.concat(getPublishedErrors(),
				getUnpublishedErrors())));
	}

	@Override
	public void publishAll() {
		if (LOGGER.isTraceEnabled()){
			LOGGER.trace("Going to publish all by "+this);
		}
		
		if (!this.unpublishedErrors.isEmpty()){
			// toArray snapshots the list, so publish can remove from it while walking the array.
			this.publish(this.unpublishedErrors.toArray(new Error[this.unpublishedErrors.size()]));
		}
		else if (LOGGER.isInfoEnabled()){
			LOGGER.info("No "+Error.class.getSimpleName()+"s to publish by "+this);
		}
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("Published all by "+this);
		}
	}

	@Override
	public boolean isHasBeenAddedAndNotPublishedYet(Error error) {
		return this.unpublishedErrors.contains(error);
	}

	@Override
	public void connectMessageManager(MessageManager manager) {
		if (LOGGER.isTraceEnabled()){
			LOGGER.trace("Going to connect "+this+" with manager="+manager);
		}
		// Replaces any earlier manager; passing null disconnects.
		this.messageManager = manager;
		if (LOGGER.isDebugEnabled()){
			LOGGER.debug("Connected "+this+" with manager="+manager);
		}
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

}
