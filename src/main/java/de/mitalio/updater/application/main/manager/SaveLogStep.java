/*
 * When the update run has failed and is not in silent mode, waits via the base class's
 * waitForContinue and then shows the failure window on close. In every other case it does nothing,
 * and it always returns true.
 */
package de.mitalio.updater.application.main.manager;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SaveLogStep extends AbstractManagerStep {
    
    /** The logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger(SaveLogStep.class);
    
    /**
     * @see de.mitalio.updater.application.main.manager.ManagerStep#getLabel()
     */
    @Override
    public final String getLabel() {
        return I18N.getLocalizedString(ApplicationI18NKeyType.SAVELOGSTEP_LABEL);
    }
    
    /**
     * @see de.mitalio.updater.application.main.manager.AbstractManagerStep#getLogger()
     */
    @Override
    protected final Logger getLogger() {
        return LOGGER;
    }

    /**
     * @see de.mitalio.updater.application.main.manager.AbstractManagerStep#executeSubclass()
     */
    @Override
    protected final boolean executeSubclass() {
        // Both conditions are required: a successful run skips the window, and in silent mode no
        // user interaction is started even after a failure.
        if (this.getManager().hasFailed() &&
                !this.getManager().isSilentMode()) {
            // The wait runs before the failure window is displayed; swapping the two calls changes
            // the order the user sees.
            this.waitForContinue(true);
            this.getManager().getUiManager().displayOnCloseFailureWindow();
        }
        return true;
    }

    /**
     * @see de.mitalio.updater.application.main.manager.ManagerStep#hasIndividualErrors()
     */
    @Override
    public final boolean hasIndividualErrors() {
        return false;
    }
}
