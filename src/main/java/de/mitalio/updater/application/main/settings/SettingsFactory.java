/*
 * Builds Settings from XML, read either from a file path or from an already open stream; parse
 * errors surface as JAXBException.
 */
package de.mitalio.updater.application.main.settings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.xml.bind.JAXBException;

public interface SettingsFactory {

  public Settings newSettingsFromXML(Path path) throws IOException, JAXBException;

  public Settings newSettingsFromXML(InputStream in) throws IOException, JAXBException;

}
