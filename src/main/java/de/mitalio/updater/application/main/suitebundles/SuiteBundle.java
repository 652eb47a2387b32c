/*
 * Parsed suite bundle: its ordered elements, its upload targets and a welcome text; toXml writes
 * it back as XML.
 */
package de.mitalio.updater.application.main.suitebundles;

import java.nio.file.Path;
import java.util.List;

import javax.xml.bind.JAXBException;

public interface SuiteBundle {
    void toXml(Path path) throws JAXBException;

    List<SuiteBundleElement> getElements();

    List<SuiteBundleUpload> getUploads();

    String getWelcomeText();

}
