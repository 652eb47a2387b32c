/*
 * Manager step that builds a data provision manager from the manager's data directory, data source
 * manager and suite identity, then creates and starts an IPC server for it. Both objects are
 * stored in the update manager only after the server has started. An IOException along the way is
 * logged, added to the application error manager as a failure code carrying its message, and makes
 * the step fail.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.errors.ErrorCodes;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionManager;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionManagerFactory;
import de.mitalio.updater.utils.dataprovisioning.impl.DefaultDataProvisionManagerFactory;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCFactory;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCServer;
import de.mitalio.updater.utils.dataprovisioning.ipc.rmi.RMIRPCFactory;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse instanziiert einen neuen
 * {@link DataProvisionManager} und einen neuen {@link IPCServer} und speichert beide im Manager.
 *
 */
final /* package */class InitializeDataProvisioningStep extends AbstractManagerStep {

	public static final Logger LOGGER = LoggerFactory.getLogger(InitializeDataProvisioningStep.class);

	/**
	 * The factories are fixed singletons; this step has no way to swap them.
	 */
	private final DataProvisionManagerFactory dpmFactory = DefaultDataProvisionManagerFactory.INSTANCE;

	private final IPCFactory ipcFactory = RMIRPCFactory.INSTANCE;

	public InitializeDataProvisioningStep() {
		// do nothing
	}

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected final boolean executeSubclass() {
		Preconditions.checkNotNull(this.getManager(), "Missing this.getManager().");
		try {
			// The suite identifier must be present, because get() on an absent value throws and
			// only IOException is caught here; a missing version is passed on as null.
			DataProvisionManager dpm = this.dpmFactory.newDataProvisionManager(this.getManager().getDataDirectory(), this.getManager().getDataSourceManager(),
					this.getManager().getSuiteInformation().getSuiteIdentifier().get(), this.getManager().getSuiteInformation().getSuiteVersion().orNull());
			IPCServer ipcServer = this.ipcFactory.newServer(dpm, this.getManager().getDataDirectory());
			// Starting happens before the setters, so a failed start leaves the manager without
			// either object.
			ipcServer.start();
			this.getManager().setDataProvisionManager(dpm);
			this.getManager().setIPCServer(ipcServer);
			LOGGER.info("Successfully initialized data provison manager {} for {}", this, this.getManager());
			return true;
		} catch (IOException e) {
			LOGGER.error("Initializing data provison manager {} for {} failed", this, this.getManager(), e);
			// Unlike the validation step, the built error is explicitly added to the error
			// manager.
			Application.ERROR_MANAGER.add(Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_INITIALIZEDATAPROVISIONINGSTEP_FAILED).addArgument(e.getMessage()).build());
			return false;
		}
	}

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.INITIALIZEDATAPROVISIONINGSTEP_LABEL);
	}

	@Override
	public final boolean hasIndividualErrors() {
		return true;
	}
}
