/*
 * Maps each user-visible text of the updater application to a resource bundle key, so code asks
 * for localized strings by constant instead of by raw key. Each constant carries one key string,
 * checked non-null at construction, and hands it out through getBundleKey. CheckEnvironment and
 * CheckPlatform pass these constants to I18N.getLocalizedString, which looks up the text. The keys
 * fall into groups: the application itself, the Swing widgets, messages raised by manager steps,
 * and the labels naming each manager step.
 */
package de.mitalio.updater.application.main.i18n;

import com.google.common.base.Preconditions;

import de.mitalio.utils.I18N;

/**
 * Implementing I18N.HasBundleKey is what lets a constant be passed directly to
 * I18N.getLocalizedString, as the step classes do for their labels and messages. Changing a key
 * string here requires the same change in every resource bundle, otherwise the bundles no longer
 * hold an entry under the new key.
 */
public enum ApplicationI18NKeyType implements I18N.HasBundleKey {

	/**
	 * Application-wide texts; the caption constant pairs with the message constant above it,
	 * following the same message and caption split the step messages use.
	 */
	APPLICATION_NAME("de.mitalio.charly.updater.application.main.applicationname"),
	APPLICATION_MULTIPLERUNNING("de.mitalio.charly.updater.application.main.multiplerunwarning"),
	APPLICATION_MULTIPLERUNNING_CAPTION("de.mitalio.charly.updater.application.main.multiplerunwarning_caption"),
	/**
	 * Swing widget texts sit below the swingwidget segment of the key path, and widget-specific
	 * ones add a further segment naming the widget, as in swingsavelogwidget.save.
	 */
	SWINGHTMLWIDGET_PLEASE_AFFIRM("de.mitalio.charly.updater.application.swingwidget.pleaseaffirm"),
	SWINGHTMLWIDGET_PLEASE_NOTICE("de.mitalio.charly.updater.application.swingwidget.pleasenotice"),
	/**
	 * The summary widget defaults come as message and caption pairs, one pair for the fail outcome
	 * and one for the success outcome.
	 */
	SWINGSUMMARYWIDGET_DEFAULT_FAIL_MESSAGE("de.mitalio.charly.updater.application.swingwidget.defaultfailedmessage"),
	SWINGSUMMARYWIDGET_DEFAULT_SUCCESS_MESSAGE("de.mitalio.charly.updater.application.swingwidget.defaultsuccessmessage"),
	SWINGSUMMARYWIDGET_DEFAULT_FAIL_CAPTION("de.mitalio.charly.updater.application.swingwidget.defaultfailedcaption"),
	SWINGSUMMARYWIDGET_DEFAULT_SUCCESS_CAPTION("de.mitalio.charly.updater.application.swingwidget.defaultsuccesscaption"),
	SWINGSUMMARYWIDGET_OPTIONS_CAPTION("de.mitalio.charly.updater.application.swingwidget.optionscaption"),
	SWINGSUMMARYWIDGET_ACTIVE("de.mitalio.charly.updater.application.swingwidget.active"),
	SWINGSUMMARYWIDGET_INACTIVE("de.mitalio.charly.updater.application.swingwidget.inactive"),
	/**
	 * Three table header keys; the number at the end of each constant matches the number at the
	 * end of its key.
	 */
	SWINGJOBSSTATUSBOARDWIDGET_TABLEHEADER1("de.mitalio.charly.updater.application.swingwidget.jobtableheader1"),
	SWINGJOBSSTATUSBOARDWIDGET_TABLEHEADER2("de.mitalio.charly.updater.application.swingwidget.jobtableheader2"),
	SWINGJOBSSTATUSBOARDWIDGET_TABLEHEADER3("de.mitalio.charly.updater.application.swingwidget.jobtableheader3"),
	/**
	 * Save-log widget keys stay distinct from the log viewer keys below even where the last
	 * segment repeats, because the widget segment differs, e.g. swingsavelogwidget.fileexists
	 * versus swinglogviewerwidget.fileexists.
	 */
	SWINGSAVELOGWIDGET_CONTENT("de.mitalio.charly.updater.application.swingwidget.swingsavelogwidget.content"),
	SWINGSAVELOGWIDGET_CAPTION("de.mitalio.charly.updater.application.swingwidget.swingsavelogwidget.caption"),
	SWINGSAVELOGWIDGET_DIALOG("de.mitalio.charly.updater.application.swingwidget.swingsavelogwidget.dialogtitle"),
	SWINGSAVELOGWIDGET_HINT("de.mitalio.charly.updater.application.swingwidget.swingsavelogwidget.caption"),
	SWINGSAVELOGWIDGET_FILEEXISTS("de.mitalio.charly.updater.application.swingwidget.swingsavelogwidget.fileexists"),
	SWINGSAVELOGWIDGET_APPROVEBUTTON("de.mitalio.charly.updater.application.swingwidget.swingsavelogwidget.approvebutton"),
	SWINGSAVELOGWIDGET_DESCRIPTION("de.mitalio.charly.updater.application.swingwidget.swingsavelogwidget.description"),
	SWINGSAVELOGWIDGET_SAVE("de.mitalio.charly.updater.application.swingwidget.swingsavelogwidget.save"),
	SWINGSAVELOGWIDGET_CANCEL("de.mitalio.charly.updater.application.swingwidget.swingsavelogwidget.cancel"),
	SWINGLOGVIEWERWIDGET_CAPTION("de.mitalio.charly.updater.application.swingwidget.swinglogviewerwidget.caption"),
	SWINGLOGVIEWERWIDGET_FILEEXISTS("de.mitalio.charly.updater.application.swingwidget.swinglogviewerwidget.fileexists"),
	SWINGLOGVIEWERWIDGET_DIALOGTITLE("de.mitalio.charly.updater.application.swingwidget.swinglogviewerwidget.dialogtitle"),
	SWINGLOGVIEWERWIDGET_APPROVEBUTTON("de.mitalio.charly.updater.application.swingwidget.swinglogviewerwidget.approvebutton"),
	SWINGLOGVIEWERWIDGET_TOOLTIP("de.mitalio.charly.updater.application.swingwidget.swinglogviewerwidget.tooltip"),
	SWINGLOGVIEWERWIDGET_DESCRIPTION("de.mitalio.charly.updater.application.swingwidget.swinglogviewerwidget.description"),
	SWINGLOGVIEWERWIDGET_YES("de.mitalio.charly.updater.application.swingwidget.swinglogviewerwidget.yes"),
	SWINGLOGVIEWERWIDGET_NO("de.mitalio.charly.updater.application.swingwidget.swinglogviewerwidget.no"),
	SWINGLOGVIEWERWIDGET_LEVELLABEL("de.mitalio.charly.updater.application.swingwidget.swinglogviewerwidget.levellabel"),
	SWINGLOGVIEWERWIDGET_SCROLLINGLABEL("de.mitalio.charly.updater.application.swingwidget.swinglogviewerwidget.scrollinglabel"),
	SWINGLOGVIEWERWIDGET_DETAILSLABEL("de.mitalio.charly.updater.application.swingwidget.swinglogviewerwidget.detailslabel"),
	SWINGLOGVIEWERWIDGET_FILTERLABEL("de.mitalio.charly.updater.application.swingwidget.swinglogviewerwidget.filterlabel"),
	/**
	 * Messages raised while manager steps run. The restart request has two message variants plus a
	 * caption, and the platform, postgres and environment checks each have a message and a
	 * caption. CheckPlatform and CheckEnvironment use the CHECKPLATFORM_ and CHECKENV_ entries.
	 */
	REQUESTRESTARTIFREQUIREDSTEP_RESTARTMESSAGEUPTIME("de.mitalio.charly.updater.application.managerstep.restartmessageUptime"),
	REQUESTRESTARTIFREQUIREDSTEP_RESTARTMESSAGE("de.mitalio.charly.updater.application.managerstep.restartmessage"),
	REQUESTRESTARTIFREQUIREDSTEP_RESTARTCAPTION("de.mitalio.charly.updater.application.managerstep.restartcaption"),
	CHECKPLATFORM_LABEL("de.mitalio.charly.updater.application.managerstep.label.checkplatform"),
	CHECKPLATFORM_MESSAGE("de.mitalio.charly.updater.application.managerstep.checkplatformmessage"),
	CHECKPLATFORM_CAPTION("de.mitalio.charly.updater.application.managerstep.checkplatformcaption"),
	CHECKPOSTGRES_LABEL("de.mitalio.charly.updater.application.managerstep.label.checkpostgres"),
	CHECKPOSTGRES_MESSAGE("de.mitalio.charly.updater.application.managerstep.checkpostgresmessage"),
	CHECKPOSTGRES_ERROR_MESSAGE("de.mitalio.charly.updater.application.managerstep.checkpostgreserrormessage"),
	CHECKPOSTGRES_DEFAULT_MESSAGE("de.mitalio.charly.updater.application.managerstep.checkpostgresdefaultmessage"),
	CHECKPOSTGRES_CAPTION("de.mitalio.charly.updater.application.managerstep.checkpostgrescaption"),
	/**
	 * CHECKENV_MESSAGE is a format pattern. CheckEnvironment runs it through String.format with
	 * the current environment as the single argument, so a translation with more than one
	 * placeholder would make String.format throw.
	 */
	CHECKENV_MESSAGE("de.mitalio.charly.updater.application.managerstep.checkenvmessage"),
	CHECKENV_CAPTION("de.mitalio.charly.updater.application.managerstep.checkenvcaption"),
	CHECKENV_LABEL("de.mitalio.charly.updater.application.managerstep.label.checkenvstep"),
	/**
	 * Step labels, each under the managerstep.label prefix. A step's getLabel returns the
	 * localized text, and AbstractManagerStep passes it as the argument of the generic failure
	 * error when a step reports no individual errors.
	 */
	FILTERDATASOURCESSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.filterdatasources"),
	WELCOMESTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.welcomestep"),
	CHECKVERSIONSSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.checkversionsstep"),
	CREATEDIRECTORIESSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.createdirectoriesstep"),
	SYSTEMINFORMATIONSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.systeminformationstep"),
	READSETTINGSSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.readsettingsstep"),
	UPDATERPARAMETERSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.updaterparameterstep"),
	INITIALIZEDATASOURCESSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.initializedatasourcesstep"),

	PREPAREJAVAPOLICYFILE4JOBSSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.preparejavapolicy4jobsstep"),
	FIRSTLEVELVALIDATIONSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.firstlevelvalidationstep"),
	METAPROPERTIESSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.metapropertiesstep"),
	INITIALIZEDATAPROVISIONINGSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.initializedataprovisioningstep"),
	UPDATESTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.updatestep"),
	SUITEMETAPROPERTIESSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.suitemetapropertiesstep"),
	SUITEPARAMETERFORMSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.suiteparameterfromstep"),
	SYNCHRONIZESTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.synchronizestep"),
	REQUESTRESTARTIFREQUIREDSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.requestrestartifrequiredstep"),
	SCANJOBSANDDOCSDIRECTORSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.scanjobsanddocsdirectorystep"),
	SECONDLEVELVALIDATIONSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.secondlevelvalidationstep"),
	DISPLAYDOCSSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.displaydocsstep"),
	EXECUTEJOBSSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.executejobsstep"),
	CLEANUPSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.cleanupstep"),
	SENDBACKSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.sendbackstep"),
	SUMMARIZESTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.summarizestep"),
	SAVELOGSTEP_LABEL("de.mitalio.charly.updater.application.managerstep.label.savelogstep");

	/**
	 * Set only in the constructor and never reassigned, so each constant keeps the key it was
	 * declared with.
	 */
	private String bundleKey;

	/**
	 * Runs once per constant while the enum initializes, so a null key would fail this check and
	 * stop the whole enum from loading.
	 */
	private ApplicationI18NKeyType(final String bundleKey) {
		Preconditions.checkNotNull(bundleKey, "Missing bundlekey.");

		this.bundleKey = bundleKey;
	}

	/**
	 * Returns the raw key, not the localized text; callers that need the text go through
	 * I18N.getLocalizedString.
	 */
	@Override
	public String getBundleKey() {
		return bundleKey;
	}

}
