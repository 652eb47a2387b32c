/*
 * Warns the user to restart the computer when the manager's suite information says a restart is
 * required. When the OS uptime is known, the warning is sent only if the uptime exceeds 15
 * minutes, and the message includes the uptime formatted in German. When the uptime cannot be
 * determined, a generic restart warning is sent. The step always returns true, so it never fails
 * the run.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.utils.messaging.MessageType;
import de.mitalio.utils.OSUtils;

import java.util.Locale;

import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class RequestRestartIfRequiredStep extends AbstractManagerStep implements ManagerStep {
    
    /** The maximum uptime in minutes before a restart is recommended. */
    private static final int MINUTES_TO_WARN = 15;
    
    /** Convenience constant. */
    private static final int SECONDS_60 = 60;
    
    /** Convenience constant. */
    private static final int MILLISECONDS_1000 = 1000;
    
    /** The {@link Duration} which is the max acceptable uptime. */
    private static final Duration UPTIME_MINUTES_MAX =
        new Duration(MINUTES_TO_WARN * SECONDS_60 * MILLISECONDS_1000);
    
    /** The {@link Logger}. */
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestRestartIfRequiredStep.class);
    
    /**
     * @see de.mitalio.updater.application.main.manager.ManagerStep#getLabel()
     */
    @Override
    public final String getLabel() {
        return I18N.getLocalizedString(ApplicationI18NKeyType.REQUESTRESTARTIFREQUIREDSTEP_LABEL);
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
        // Each checkState throws IllegalStateException: the manager, its suite information and the
        // optional restart flag must all be non-null.
        com.google.common.base.Preconditions.checkState(this.getManager() != null);
        com.google.common.base.Preconditions.checkState(this.getManager().getSuiteInformation() != null);
        com.google.common.base.Preconditions.checkState(this.getManager().getSuiteInformation().isRequiresRestart() != null);
        
        // An absent restart flag counts as false, so no message is sent.
        if (this.getManager().getSuiteInformation().isRequiresRestart().or(false)) {
            // A null result means the uptime could not be determined, which leads to the generic
            // message in the else branch.
            final Period uptime = OSUtils.determineUptime();
            if (uptime != null) {
                final Duration duration = uptime.toStandardDuration();
                
                // The comparison is strict. An uptime of exactly 15 minutes sends nothing, while 2
                // hours (7,200,000 ms) is above 900,000 ms and triggers the warning.
                if (duration.isLongerThan(UPTIME_MINUTES_MAX)) {
                    // Normalising to the day-time type spreads the total into days, hours, minutes
                    // and seconds, so 90 minutes prints as 1 hour 30 minutes rather than 90
                    // minutes.
                    final Period period = uptime.normalizedStandard(PeriodType.dayTime());
                    final String formattedUptime =
                            OSUtils.getPeriodFormatterDE().withLocale(Locale.GERMAN).print(period);
                    final String message = I18N.getLocalizedString(
                            ApplicationI18NKeyType.REQUESTRESTARTIFREQUIREDSTEP_RESTARTMESSAGEUPTIME,
                            formattedUptime);
                    final String caption = I18N.getLocalizedString(ApplicationI18NKeyType.REQUESTRESTARTIFREQUIREDSTEP_RESTARTCAPTION);
                    this.getManager().getMessageManager().createMessage().withCaption(caption).withHTMLContent(message).withType(
                                MessageType.WARN).send();
                }
            } else {
                // Used when the uptime is unknown, so no uptime value is inserted into this
                // message.
                final String message = I18N.getLocalizedString(ApplicationI18NKeyType.REQUESTRESTARTIFREQUIREDSTEP_RESTARTMESSAGE);
                final String caption = I18N.getLocalizedString(ApplicationI18NKeyType.REQUESTRESTARTIFREQUIREDSTEP_RESTARTCAPTION);
                this.getManager().getMessageManager().createMessage().withCaption(caption).withHTMLContent(message).withType(
                        MessageType.WARN).send();
            }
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
