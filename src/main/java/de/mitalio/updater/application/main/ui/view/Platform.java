package de.mitalio.updater.application.main.ui.view;

import de.mitalio.utils.OSType;

/**
 * One platform is created per UI manager through UIFactory.createPlatform.
 */
public interface Platform {

	void initialize();

	/**
	 * Liefert den <code>OSType</code>.
	 * @return der <code>OSType</code>.
	 */
	OSType getOsType();

}
