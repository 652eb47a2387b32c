/*
 * Declares the shared state and controls of an update run: lifecycle calls for starting, aborting,
 * marking failure and checking completion, the working directories, schedules, data sources,
 * provisioning, messaging, UI and settings. The setters supply directories, schedules, options and
 * suite bundle data that the matching getters return later, so a value must be set before a
 * consumer reads it. Two values, the suite information and the admin user name, are marked
 * @Nullable.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Optional;

import de.mitalio.updater.application.main.sendback.SendBackInformation;
import de.mitalio.updater.application.main.settings.Settings;
import de.mitalio.updater.application.main.suitebundles.SuiteBundle;
import de.mitalio.updater.application.main.suitebundles.SuiteBundleElement;
import de.mitalio.updater.application.main.tasks.DocSchedule;
import de.mitalio.updater.application.main.tasks.JobSchedule;
import de.mitalio.updater.application.main.ui.UIManager;
import de.mitalio.updater.utils.SuiteInformation;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionManager;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCServer;
import de.mitalio.updater.utils.datasource.DataSourceManager;
import de.mitalio.updater.utils.messaging.MessageManager;
import de.mitalio.utils.OSType;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

/**
 * This interface manages the update process.
 */
public interface UpdateManager {

	void abort();
    
    boolean isAborted();
    
    boolean isDone();
    
    boolean isAbortable();
    
    void setAbortable(boolean abortable);
    
	void continueNowWithCurrentStep();
	
	Path getApplicationDirectory();
	
	OSType getCurrentOS();
	
	ManagerStep getCurrentStep();
	
	List<String> getCurrentVMArgs();
	
	Path getLauncherFile();
	
	/**
	 * May be null by contract, yet the synchronize step dereferences it and unwraps its suite
	 * identification, so it must be set before that step runs.
	 */
	@Nullable
	SuiteInformation getSuiteInformation();
	
	SendBackInformation getSendBackInformation();
	
	Path getDataDirectory();
	
	DataProvisionManager getDataProvisionManager();

	IPCServer getDataProvisionIPCServer();
    
	MessageManager getMessageManager();
	
    /**
     * The synchronize step requires this and its default data sources to be non-null.
     */
    DataSourceManager getDataSourceManager();
    
    DocSchedule getDocSchedule();
    
    /**
     * The synchronize step requires this and the jobs directory to be non-null existing
     * directories; it fills them with extracted archives and deletes any entry without a checksum
     * file.
     */
    Path getDocsDirectory();
    
    /**
     * The system information step writes systemInfo.log into this directory.
     */
    Path getMetaDirectory();
    
    /**
     * The system information step runs this executable with -version to record the Java version.
     */
    Path getJavaJarExecutionExecutable();
    
    Path getJavaPolicyFile();
    
    JobSchedule getJobSchedule();

    Path getJobsDirectory();

    @Nullable
    String getAdminUserName();

    Long getDataProvisionTimeout();

    boolean isSilentMode();

	boolean isUploadAgreementDeclined();

    UIManager getUiManager();

    boolean isStarted();

	void setDataDirectory(Path dataDirectory);
	
	void setDataProvisionManager(DataProvisionManager dataProvisionManager);
	
	void setIPCServer(IPCServer ipcServer);
	
	void setDocDirectory(Path docDirectory);
	
	void setMetaDirectory(Path metaDirectory);

	void setDocSchedule(DocSchedule docSchedule);
	
	void setJavaPolicyFile(Path javaPolicyFile);

	void setJobDirectory(Path jobDirectory);
	
	void setJobSchedule(JobSchedule jobSchedule);

    void setSilentMode(boolean silentMode);

    void setEnvironment(EnvironmentOption environment);
    
    EnvironmentOption getEnvironment();

    void setUploadagreementdecline(boolean uploadAgreementDeclined);

    void setAdminUserName(String adminUserName);

    void setDataProvisionTimeout(Long dataProvisionTimeout);

	void start();
	
	boolean hasFailed();
	
	void markAsFailed();

	void setSettings(Settings settings);
	
	Settings getSettings();
	
	void setSuiteBundle(SuiteBundle suiteBundle);
	
	SuiteBundle getSuiteBundle();
	
	void setActiveSuiteBundleElement(SuiteBundleElement activeSuiteBundleElement);
	
	/**
	 * Returns a Guava Optional, so an absent element shows up as an empty Optional rather than as
	 * null.
	 */
	Optional<SuiteBundleElement> getActiveSuiteBundleElement();
	
}
