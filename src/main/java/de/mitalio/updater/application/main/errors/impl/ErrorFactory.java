package de.mitalio.updater.application.main.errors.impl;

import de.mitalio.updater.application.main.errors.ErrorManager;

/**
 * Clients access the {@link ErrorFactory} by its {@link ErrorFactory#INSTANCE INSTANCE}-property and use it to create
 * new {@link ErrorManager}s.
 * 
 */
public enum ErrorFactory {

	/**
	 * Enum singleton; each call to newErrorManager returns a separate manager with no
	 * MessageManager connected.
	 */
	INSTANCE;

	public ErrorManager newErrorManager() {
		return new ErrorManagerImpl();
	}

}
