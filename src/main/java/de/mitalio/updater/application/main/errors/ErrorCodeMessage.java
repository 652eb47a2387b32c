/*
 * Message that also reports the set of error codes it covers.
 */
package de.mitalio.updater.application.main.errors;

import de.mitalio.updater.utils.messaging.Message;

import java.util.Set;

public interface ErrorCodeMessage extends Message {

	/**
	 * @return not null, unmodifiable
	 */
	Set<Integer> getCodes();

}
