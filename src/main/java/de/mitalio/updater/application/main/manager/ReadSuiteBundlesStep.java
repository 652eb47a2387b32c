/*
 * Gets the suitebundle.xml into the update manager's meta directory, parses it and stores the
 * parsed suite bundle on the manager. executeSubclass first removes any old local copy. It then
 * asks each configured suite configuration in turn to provide the file through the manager's data
 * source manager, stopping at the first that succeeds. Finally it parses the file with the default
 * suite bundle factory. Every failure path logs, reports an error code to the application error
 * manager and returns false, and the manager only receives a bundle that was parsed successfully.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.errors.ErrorCodes;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.settings.SettingsSuiteConfiguration;
import de.mitalio.updater.application.main.suitebundles.DefaultSuiteBundleFactory;
import de.mitalio.updater.application.main.suitebundles.SuiteBundle;
import de.mitalio.updater.utils.datasource.DataSourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ReadSuiteBundlesStep extends AbstractManagerStep implements
        ManagerStep {
    
    /** Local filename of the suitebundle.xml. */
    private static final String SUITEBUNDLE_LOCAL_FILENAME =
        "suitebundle.xml";
    
    /** The logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger(ReadSuiteBundlesStep.class);
    
    /**
     * If the {@link #SUITEBUNDLE_LOCAL_FILENAME} exists at the target path,
     * delete it to discard old local suitebundle.xml.
     * 
     * @param targetPath suitebundle.xml target path
     * @return true, if nothing needs to be done or old file could get deleted, false otherwise
     */
    private final boolean deleteOldSuitebundleXMLIfNeeded(final Path targetPath) {
        // When no file exists at the path there is nothing to remove, so the method falls through
        // to return true.
        if (Files.exists(targetPath)) {
            try {
                // The project's own deleteAnyway helper is used rather than java.nio's delete. An
                // IOException from it becomes false, so the step stops before an old copy could
                // stay in place and be read as if it were freshly provided.
                de.mitalio.utils.nio.Files.deleteAnyway(targetPath);
                return true;
            } catch (final IOException e) {
                LOGGER.error("Failed removing existing " + SUITEBUNDLE_LOCAL_FILENAME, e);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Provides the suitebundle.xml to the target path, trying each configuration until one succeeds.
     * @param configurations The {@link SettingsSuiteConfiguration} collection.
     * @param dsm The {@link DataSourceManager} to use for the provisioning.
     * @param targetPath The target {@link Path} to write the suitebundle.xml to.
     * @return true, if any configuration provided the suitebundle.xml, false otherwise.
     */
    private final boolean
    provideSuitebundleXmlTo(final Iterable<SettingsSuiteConfiguration> configurations,
            final DataSourceManager dsm, final Path targetPath) {
        // Null arguments throw NullPointerException here instead of yielding false; targetPath
        // itself is not checked.
        Preconditions.checkNotNull(configurations, "missing configurations");
        Preconditions.checkNotNull(dsm, "missing dsm");
        boolean provided = false;
        final Iterator<SettingsSuiteConfiguration> configurationsIter = configurations.iterator();
        // The loop ends at the first success. With configurations A, B and C, where A throws an
        // IOException and B succeeds, C is never tried. An empty iterable returns false without
        // any attempt.
        while (!provided && configurationsIter.hasNext()) {
            final SettingsSuiteConfiguration configuration = configurationsIter.next();
            
            try {
                configuration.provide(dsm, targetPath);
                LOGGER.info("Successfully provided suitebundle.xml using {} to {}", configuration, targetPath);
                provided = true;
            }
            catch (final IOException e) {
                LOGGER.warn("Failed to provide suitebundle.xml using {} to {}: {}", configuration, targetPath, e.getMessage());
            }
        }
        return provided;
    }
    
    /**
     * @see de.mitalio.updater.application.main.manager.AbstractManagerStep#executeSubclass()
     */
    @Override
    protected final boolean executeSubclass() {
        // The manager, its data source manager and its meta directory must be set before this step
        // runs; a missing one throws NullPointerException rather than returning false.
        final UpdateManager updateManager = Preconditions.checkNotNull(this.getManager(), "Missing this.getManager().");
        Preconditions.checkNotNull(updateManager.getDataSourceManager(), "missing datasource manager");
        Preconditions.checkNotNull(updateManager.getMetaDirectory(), "missing meta directory");
        final Path suiteBundleFile = updateManager.getMetaDirectory().resolve(SUITEBUNDLE_LOCAL_FILENAME);
        // A failed deletion is reported under the same NOT_PROVIDED code as a failed provisioning.
        if (!deleteOldSuitebundleXMLIfNeeded(suiteBundleFile)) {
            Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_READSSUITEBUNDLESSTEP_NOT_PROVIDED).now().build();
            return false;
        }
        if (!provideSuitebundleXmlTo(updateManager.getSettings().getSuiteConfigurations(),
                updateManager.getDataSourceManager(), suiteBundleFile)) {
            LOGGER.error("Unable to provide any {} from {} to {}", SUITEBUNDLE_LOCAL_FILENAME,
                    updateManager.getDataSourceManager(), suiteBundleFile); 
            Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_READSSUITEBUNDLESSTEP_NOT_PROVIDED).now().build();
            return false;
        }
        // Stays null on every failure path, but each of those returns before the assignment to the
        // manager.
        SuiteBundle suiteBundle = null;
        try {
            suiteBundle = DefaultSuiteBundleFactory.INSTANCE.newSuiteBundleFromXML(suiteBundleFile);
            LOGGER.info("Read {}", suiteBundleFile);
        } catch (final JAXBException e) {
            LOGGER.error("Failed reading {}", suiteBundleFile, e);
            Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_READSSUITEBUNDLESSTEP_CORRUPT).now().build();
            return false;
        } catch (final FileNotFoundException e) {
            LOGGER.error("Not found {}", suiteBundleFile, e);
            Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_READSSUITEBUNDLESSTEP_NOT_PROVIDED).now().build();
            return false;
        } catch (final IOException e) {
            LOGGER.error("Failed reading {}", suiteBundleFile, e);
            Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_READSSUITEBUNDLESSTEP_NOT_PROVIDED).now().build();
            return false;
        }
        // Set only after a successful parse, so later steps never see a partial or null bundle
        // from this step.
        updateManager.setSuiteBundle(suiteBundle);
        return true;
    }

    /**
     * @see de.mitalio.updater.application.main.manager.AbstractManagerStep#getLogger()
     */
    @Override
    protected final Logger getLogger() {
        return LOGGER;
    }

    /**
     * @see de.mitalio.updater.application.main.manager.ManagerStep#hasIndividualErrors()
     */
    @Override
    public final boolean hasIndividualErrors() {
        return false;
    }

    /**
     * @see de.mitalio.updater.application.main.manager.ManagerStep#getLabel()
     */
    @Override
    public final String getLabel() {
        return I18N.getLocalizedString(ApplicationI18NKeyType.READSETTINGSSTEP_LABEL);
    }
}
