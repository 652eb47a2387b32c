/*
 * Contract for the updater's UI controller. It follows the Initializable lifecycle, receives
 * messages as a MessageObserver, and holds the UpdateManager and the factories for views and
 * activities. Its calls switch between screens, report job and step progress, control the continue
 * button and abort, and keep flags for failure and silent mode. It also stores user choices such
 * as the admin username and the upload-agreement decline.
 */
package de.mitalio.updater.application.main.ui;

import de.mitalio.updater.application.main.manager.ManagerStep;
import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.application.main.suitebundles.SuiteBundle;
import de.mitalio.updater.application.main.suitebundles.SuiteBundleElement;
import de.mitalio.updater.application.main.tasks.Job;
import de.mitalio.updater.application.main.ui.activities.ActivityFactory;
import de.mitalio.updater.application.main.ui.view.UIFactory;
import de.mitalio.updater.utils.SuiteInformation;
import de.mitalio.updater.utils.messaging.MessageObserver;
import de.mitalio.utils.OSType;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

public interface UIManager extends Initializable, MessageObserver {

    void enableContinueButton();
    void disableContinueButton();
    void focusContinueButton();
    void changeContinueButtonLabel(String label);
    /**
     * abort sits beside an abortable flag that callers can both read and set.
     */
    void abort();
    boolean isAbortable();
    void setAbortable(boolean abortable);

    UpdateManager getManager();
    void setManager(UpdateManager manager);

    UIFactory getUIFactory();
    ActivityFactory getActivityFactory();

    void displayDocs();
    void displayJobs();
    void displayAbout();
    void displaySummary();

    void displayOnCloseFailureWindow();
    void closeOnCloseFailureWindow();

    void displaySuiteMetaProperties(SuiteInformation suiteInformation);
    void displayBusyIndicator(String title, String message);
    void displayWelcome();
    void displayUpdaterParametersForm(OSType osType);
    void displaySuiteParametersForm();
    void lockSuiteParametersForm();

    void finishProcess(String message);
    void setSilentMode(boolean silentMode);
    boolean isSilentMode();

    void setDocumentTitles(List<String> documentTitles);
    /**
     * index and totalNrOfDocs place the document within the titles given to setDocumentTitles, and
     * affirmText is shown with it. hasDocumentAffirmed carries the user's answer back.
     */
    void displayDocument(int index, String title, URL url, String affirmText, int totalNrOfDocs);
    void hasDocumentAffirmed(boolean affirm);

    /**
     * Jobs are first registered by name. setActiveJob then refers to them by index and total
     * count.
     */
    void initJobs(List<String> jobNames);
    /**
     * Reports which job is active, whether it runs or is being reverted, and the total number of
     * jobs.
     */
    void setActiveJob(int jobIndex, boolean active, boolean revertMode, Job job, int totalNrOfJobs);
    /**
     * Takes the filtered scheduled jobs together with the job whose status changed, so the board can
     * be refreshed in one call.
     */
    void setJobStatus(List<Job> filteredScheduledJobs, Job job);

    void continueButtonPressed();
    /**
     * The before and after calls take the same totalSteps and step, so an implementation can
     * update the display on both sides of one manager step.
     */
    void beforeNextManagerStep(int totalSteps, ManagerStep step);
    void afterNextManagerStep(int totalSteps, ManagerStep step);

    SuiteBundle getSuiteBundle();

    /**
     * Failure is a flag set by markAsFailed and read by hasFailed; this interface offers no call
     * to clear it.
     */
    void markAsFailed();
    boolean hasFailed();
    
    void changeAdminUsername(String username);
    void selectSuiteBundleElement(SuiteBundleElement element);
    String getAdminUsername();

    void changePercentageDistribution();

    /**
     * Writing the log to a file can fail with IOException, which the caller must handle.
     */
    void saveLog(File file) throws IOException;

	boolean getUploadAgreementDecline();
	void changeUploadAgreementDecline(boolean decline);
}
