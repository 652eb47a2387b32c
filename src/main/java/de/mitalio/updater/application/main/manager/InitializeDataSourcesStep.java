/*
 * Manager step that creates data sources from the settings, marks each as a default source in the
 * manager's data source manager, then checks that sources exist and that the default sources are
 * available. Failures are logged and end in one of two error codes: NOT_AVAILABLE when the
 * defaults are unavailable or their check threw, FAILED for any other invalid result.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.errors.ErrorCodes;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.settings.SettingsDataSource;
import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.DataSourceManager;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This stage reads required datasources as specified in settings.
 *
 */
final class InitializeDataSourcesStep extends AbstractManagerStep implements ManagerStep {

	public static final Logger LOGGER = LoggerFactory.getLogger(InitializeDataSourcesStep.class);

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.INITIALIZEDATASOURCESSTEP_LABEL);
	}

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected final boolean executeSubclass() {
		final UpdateManager updateManager = Preconditions.checkNotNull(this.getManager(), "Missing manager.");

		boolean valid = true;
		boolean available = true; // availability of the default datasources
		try {
			DataSourceManager dataSourceManager = updateManager.getDataSourceManager();
			// Throws IllegalStateException, which is not an IOException and so escapes this
			// method's catch.
			Preconditions.checkState(dataSourceManager != null, "missing datasource manager");
			// Must run before the count check so that sources from the settings are counted.
			this.fillDataSourceManager();
			if (dataSourceManager.getNumberOfManagedSources() == 0) {
				LOGGER.error("No datasource managed by {}", dataSourceManager);
				valid = false;
			} else {
				DataSource defaultDataSources = dataSourceManager.getDefaultDataSources();
				try {
					if (defaultDataSources == null) {
						LOGGER.error("Default datasources is null");
						valid = false;
					} else if (!defaultDataSources.isAvailable()) {
						LOGGER.error("Default datasources of {} are not available.", dataSourceManager);
						valid = false;
						available = false;
					}
				} catch (IOException e) {
					// An IOException while checking counts as unavailable, so it gets the
					// NOT_AVAILABLE code.
					LOGGER.error("Failed to check availabillity of {}", defaultDataSources, e);
					valid = false;
					available = false;
				}
			}
		} catch (IOException e) {
			LOGGER.error("Failed to initialize datasources", e);
			valid = false;
		}

		if (!valid) {
			LOGGER.error("DataSource is invalid");
			// available stays true for every failure except the availability check, so only that
			// case picks NOT_AVAILABLE.
			if (!available) {
				Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_INITIALIZEDATASOURCESSTEP_NOT_AVAILABLE).now().build();
			} else {
				Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_INITIALIZEDATASOURCESSTEP_FAILED).now().build();
			}
		}
		return valid;
	}

	/**
	 * Each settings entry is turned into a data source and marked as default. A failure for one
	 * entry is only logged, so later entries are still tried; if every entry fails, nothing is
	 * added here and the caller's count check decides. A null or empty settings list throws
	 * instead of returning.
	 */
	private void fillDataSourceManager() throws IOException {
		UpdateManager updateManager = Preconditions.checkNotNull(this.getManager());
		Preconditions.checkNotNull(updateManager.getSettings(), "settings must not be null");
		List<SettingsDataSource> dsList = updateManager.getSettings().getDataSources();
		Preconditions.checkNotNull(dsList, "dataSourceList must not be null");
		Preconditions.checkState(dsList.size() > 0, "dataSourceList must not be empty");
		for (SettingsDataSource ds : dsList) {
			try {
				DataSource source = ds.createDatasource(this.getManager());
				updateManager.getDataSourceManager().markDataSourceAsDefault(source);
			} catch (IOException e) {
				LOGGER.warn("cannot create DataSource for SettingsDataSource:{}", ds, e);
			}
		}
	}

	@Override
	public final boolean hasIndividualErrors() {
		return true;
	}

}
