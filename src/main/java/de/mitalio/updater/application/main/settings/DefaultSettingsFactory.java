/*
 * Singleton entry point that reads settings XML from either a file path or an open stream; both
 * routes go through DefaultSettings.fromXml.
 */
package de.mitalio.updater.application.main.settings;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.bind.JAXBException;

public enum DefaultSettingsFactory implements SettingsFactory {
	// @formatter:off
	INSTANCE;
	
	@Override
	public Settings newSettingsFromXML(Path xml) throws IOException, JAXBException {
		Preconditions.checkNotNull(xml, "missing xml");
		// The path variant opens and closes its own stream, while the stream variant leaves
		// closing to the caller.
		try (InputStream in = Files.newInputStream(xml)) {
			return DefaultSettings.fromXml(in);
		} 
	}
	
	@Override
	public Settings newSettingsFromXML(InputStream xmlIn) throws IOException, JAXBException {
		Preconditions.checkNotNull(xmlIn, "missing xmlIn");
		return DefaultSettings.fromXml(xmlIn);
	}
	// @formatter:on
}
