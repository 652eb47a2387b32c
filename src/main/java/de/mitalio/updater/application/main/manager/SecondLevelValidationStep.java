/*
 * Extends the first-level validation step by registering three more UpdateManager predicates
 * through the inherited addValidator. The first checks the data source manager, its default data
 * source and the data provision manager. The second checks the suite content, and the third
 * compares the doc and job counts in the suite information with the files in the local docs and
 * jobs directories. Each predicate logs its findings, reports its own error code to the
 * application error manager when it fails, and returns false.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.errors.ErrorCodes;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionManager;
import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.DataSourceManager;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SecondLevelValidationStep extends FirstLevelValidationStep implements
        ManagerStep {

    /** The logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger(SecondLevelValidationStep.class);

    /**
     * Validators are added in a fixed order: data sources, suite content, then file counts.
     */
    public SecondLevelValidationStep() {
        addValidator(new Predicate<UpdateManager>() {
            @Override
            public boolean apply(final UpdateManager input) {
                // A null manager throws NullPointerException instead of producing false.
                Preconditions.checkNotNull(input, "Missing manager.");
                boolean valid = true;
                // The else-if chain logs at most one data source problem: a missing data source
                // manager skips the default source checks. The data provision manager check
                // further down still runs, so both kinds of problem can be logged in one call.
                if (input.getDataSourceManager() == null) {
                    LOGGER.warn("Missing " + DataSourceManager.class.getSimpleName() + " in " + input);
                    valid = false;
                } else if (input.getDataSourceManager().getDefaultDataSources() == null) {
                    LOGGER.warn("Missing default " + DataSource.class.getSimpleName()
                            + " in " + input.getDataSourceManager() + " of " + input);
                    valid = false;
                } else {
                    try {
                        // An IOException from the availability check is treated the same as an
                        // unavailable source.
                        if (input.getDataSourceManager().getDefaultDataSources().isAvailable() == false) {
                            LOGGER.warn("Default " + DataSource.class.getSimpleName()
                                    + " in " + input.getDataSourceManager() + " of " + input + " is not available.");
                            valid = false;
                        }
                    } catch (final IOException e) {
                        LOGGER.error("Failed to check availabillity of {}",
                                input.getDataSourceManager().getDefaultDataSources(), e);
                        valid = false;
                    }
                }
                if (input.getDataProvisionManager() == null) {
                    LOGGER.warn("Missing " + DataProvisionManager.class.getSimpleName()
                            + " in " + input);
                    valid = false;
                }

                if (valid) {
                    LOGGER.debug("DataSourceManager is valid.");
                } else {
                    LOGGER.error("DataSourceManager is invalid!");
                    // Inside this anonymous class, this refers to the predicate object, not the
                    // enclosing step.
                    LOGGER.error("{} failed during check of datasource manager", this);
                    // Every failure in this predicate is reported under this one error code.
                    Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_SECONDVALIDATIONSTEP_DATASOURCEMANAGERFAILED).now().build();
                }
                return valid;
            }
        });
        this.addValidator(new Predicate<UpdateManager>() {
            @Override
            public boolean apply(final UpdateManager input) {
                Preconditions.checkNotNull(input, "Missing manager.");
                try {
                    // The inner catch handles any Exception from the suite content check,
                    // including a null suite information, and reports SUITECONTENTFAILED. The
                    // outer catch only logs Throwables that escape it, such as Errors or failures
                    // inside the reporting itself, and records no error code.
                    try {
                        input.getSuiteInformation().checkSuiteContent();
                        return true;
                    } catch (final Exception e) {
                        LOGGER.error("Incomplete information in suite {}",
                                input.getSuiteInformation());
                        Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_SECONDVALIDATIONSTEP_SUITECONTENTFAILED).now().build();
                        return false;
                    }
                } catch (final Throwable e) {
                    LOGGER.error("UpdateManager is not valid, because suite information content is invalid {}", input.getSuiteInformation(), e);
                    return false;
                }
            }
        });
        addValidator(new Predicate<UpdateManager>() {
            @Override
            public boolean apply(final UpdateManager input) {
                Preconditions.checkNotNull(input, "Missing manager.");
                boolean valid = true;
                // An absent document or job count is treated as 0.
                final int nrOfDocsManager =
                        input.getSuiteInformation().getDocumentCount().or(0);
                final int nrOfJobsManager =
                        input.getSuiteInformation().getJobCount().or(0);
                
                // java.io.File.listFiles returns null when the path is not a directory or cannot
                // be read; that case is handled just below.
                final File[] docsFiles = input.getDocsDirectory().toFile().listFiles();
                final File[] jobsFiles = input.getJobsDirectory().toFile().listFiles();
                if (docsFiles == null || jobsFiles == null) {
                    LOGGER.error("Cannot list files of docs directory '{}' or jobs directory '{}'.", input.getDocsDirectory(), input.getJobsDirectory());
                    LOGGER.error("{} failed during check of numbers of jobs and docs", this);
                    Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_SECONDVALIDATIONSTEP_NROFJOBSDOCSFAILED).now().build();
                    return false;
                }
                final int nrOfDocsDir = docsFiles.length;
                final int nrOfJobsDir = jobsFiles.length;
                // Each doc is expected as a pair of files, so the file count is halved. For
                // example, 6 files with a document count of 3 pass, 7 files fail as odd, and 8
                // files against a count of 3 fail as a mismatch.
                if ((nrOfDocsDir % 2) == 0) {
                    if (nrOfDocsDir / 2 != nrOfDocsManager) {
                        LOGGER.warn("Number of docs from manager suite informations ({}) do not agree with number of files in local docs directory ({} docs in '{}').", nrOfDocsManager, nrOfDocsDir / 2, input.getDocsDirectory());
                        valid = false;
                    }
                } else {
                    LOGGER.warn("Missing docs file. It has to be an even number of files, but it is " + nrOfDocsDir);
                    valid = false;
                }
                
                // The jobs check runs even after a docs failure, so both problems are logged in
                // one call, using the same pair-of-files rule.
                if ((nrOfJobsDir % 2) == 0) {
                    if (nrOfJobsDir / 2 != nrOfJobsManager) {
                        LOGGER.warn("Number of jobs from manager suite informations ({}) do not agree with number of files in local jobs directory ({} jobs in '{}').", nrOfJobsManager, nrOfJobsDir / 2, input.getJobsDirectory());
                        valid = false;
                    }
                } else {
                    LOGGER.warn("Missing jobs file. It has to be an even number of files, but it is {}", nrOfJobsDir);
                    valid = false;
                }

                if (valid) {
                    LOGGER.debug("Numbers of jobs and docs are valid.");
                } else {
                    LOGGER.error("Numbers of jobs and docs are invalid!");
                    LOGGER.error("{} failed during check of numbers of jobs and docs", this);
                    // Reported once per failing call, however many of the count checks failed.
                    Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_SECONDVALIDATIONSTEP_NROFJOBSDOCSFAILED).now().build();
                }
                return valid;
            }
        });
    }

    @Override
    protected final Logger getLogger() {
        return LOGGER;
    }

    @Override
    public final String getLabel() {
        return I18N.getLocalizedString(ApplicationI18NKeyType.SECONDLEVELVALIDATIONSTEP_LABEL);
    }
}
