package de.mitalio.updater.utils.messaging;

/** abstract client, which displays messages
 * 
 * 
 */
public interface MessageDisplay {
	/**
	 * adds a message to be displayed
	 * 
	 * @param message message to display
	 */
	public void addMessage(final Message message);
}
