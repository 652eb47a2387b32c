package de.mitalio.updater.application.main.suitebundles;

import java.io.IOException;
import java.nio.file.Path;

import javax.xml.bind.JAXBException;

/**
 * Creates a SuiteBundle by reading the XML file at the given path.
 */
public interface SuiteBundleFactory {
    SuiteBundle newSuiteBundleFromXML(Path path) throws JAXBException, IOException;
}
