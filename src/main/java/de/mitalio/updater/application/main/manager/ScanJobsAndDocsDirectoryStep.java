/*
 * Scans the docs directory and then the jobs directory with a DirectoryScannerImpl built from the
 * manager. When both scans succeed, it stores the scanner's job and doc schedules on the manager.
 * The jobs scan is only attempted after the docs scan succeeds, and the schedules are only set
 * when both succeed. A failed run leaves the manager's schedules as they were and returns false.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.tasks.DirectoryScanner;
import de.mitalio.updater.application.main.tasks.DirectoryScannerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ScanJobsAndDocsDirectoryStep extends AbstractManagerStep implements
        ManagerStep {

    /** The logger. */
    public static final Logger LOGGER = LoggerFactory.getLogger(ScanJobsAndDocsDirectoryStep.class);

    @Override
    protected final boolean executeSubclass() {
        Preconditions.checkNotNull(this.getManager(), "Missing this.getManager().");
        // A fresh scanner is created on each execution, so no scan results carry over between
        // runs.
        final DirectoryScanner scanner = new DirectoryScannerImpl(this.getManager());
        boolean success;
        if (scanner.scanForDocs()) {
            LOGGER.info("Scanned doc-directory: " + this.getManager().getDocsDirectory());
            if (scanner.scanForJobs()) {
                // Both schedules are written together only after both scans passed, so the manager
                // never holds a doc schedule without a matching job schedule from this scan.
                this.getManager().setJobSchedule(scanner.getJobSchedule());
                this.getManager().setDocSchedule(scanner.getDocSchedule());
                success = true;

                // These debug lines read the schedules back from the manager after they were set.
                LOGGER.debug("Scanned docs: " + this.getManager().getDocSchedule());
                LOGGER.info("Scanned job-directory: " + this.getManager().getJobsDirectory());
                LOGGER.debug("Scanned jobs: " + this.getManager().getJobSchedule());
            } else {
                success = false;
                LOGGER.warn("Failed scanning job-directory: " + this.getManager().getJobsDirectory());
            }
        } else {
            success = false;
            LOGGER.warn("Failed scanning doc-directory: " + this.getManager().getDocsDirectory());
        }
        return success;
    }

    @Override
    protected final Logger getLogger() {
        return LOGGER;
    }

    @Override
    public final String getLabel() {
        return I18N.getLocalizedString(ApplicationI18NKeyType.SCANJOBSANDDOCSDIRECTORSTEP_LABEL);
    }

    @Override
    public final boolean hasIndividualErrors() {
        return false;
    }
}
