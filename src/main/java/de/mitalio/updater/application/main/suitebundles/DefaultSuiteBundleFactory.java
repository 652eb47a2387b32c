/*
 * Singleton factory that rejects a null path with a NullPointerException and otherwise delegates
 * XML parsing to DefaultSuiteBundle.fromXml.
 */
package de.mitalio.updater.application.main.suitebundles;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.nio.file.Path;

import javax.xml.bind.JAXBException;

public enum DefaultSuiteBundleFactory implements SuiteBundleFactory {
    INSTANCE;

    @Override
    public SuiteBundle newSuiteBundleFromXML(Path pathToSuiteBundle) throws JAXBException, IOException {
        Preconditions.checkNotNull(pathToSuiteBundle, "missing path to suitebundle xml");

        return DefaultSuiteBundle.fromXml(pathToSuiteBundle);
    }
}
