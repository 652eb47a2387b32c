/*
 * Manager step that removes remote data sources from the manager's data source manager when the
 * active suite bundle element does not allow remote sources. When no element is active it only
 * logs a warning and changes nothing.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Predicate;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.utils.datasource.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterDataSourcesStep extends AbstractManagerStep implements ManagerStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(FilterDataSourcesStep.class);

	@Override
	public String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.FILTERDATASOURCESSTEP_LABEL);
	}

	/**
	 * Returns false: this step reports no errors of its own to the error manager.
	 */
	@Override
	public boolean hasIndividualErrors() {
		return false;
	}

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected boolean executeSubclass() {
		if (this.getManager().getActiveSuiteBundleElement().isPresent()) {
			LOGGER.debug("Will now filter datasources for active suite element: {}", this.getManager().getActiveSuiteBundleElement().get());
			this.getManager().getDataSourceManager().removeDataSourcesByPredicate(new Predicate<DataSource>() {
				@Override
				public boolean apply(DataSource input) {
					// A source is removed only when it is remote and remote sources are forbidden,
					// so with remote sources allowed the predicate is false for every source and
					// all are kept.
					return !FilterDataSourcesStep.this.getManager().getActiveSuiteBundleElement().get().isRemoteSourceAllowed() && input.isRemote(); // remove remote datasources, if no remote sources are allowed
				}
			});
		} else {
			LOGGER.warn("Will not filter datasources, because no suite element is active.");
		}
		// Both branches end here, so this step never reports failure.
		return true;
	}

}
