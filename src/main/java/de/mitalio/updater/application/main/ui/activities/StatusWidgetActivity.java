/*
 * Activity for the status area. It controls the continue button, shows overall progress with a
 * message and the final result, and tracks provisions through start, progress, complete and fail
 * calls.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.StatusWidget;

public interface StatusWidgetActivity extends Activity<StatusWidget>, StatusWidget.Presenter {

    void enableContinueButton(boolean continueButtonEnable);
    void changeContinueButtonLabel(String label);
    void setProcessValue(Integer processValue, String processMessage);
    void finishProcess(String message);
    void focusContinueButton();

    /**
     * Every provision call carries a label string, so different provisions share one widget.
     */
    void startProvision(String label);
    /**
     * Speeds arrive as both a moving average and an overall average in bytes per second;
     * progressProvision also carries the completion percentage.
     */
    void completeProvision(double movingAverageBytesPerSecond, double averageBytesPerSecond, String label);
    void failProvision(String label);
    void progressProvision(double percentage, double movingAverageBytesPerSecond, double averageBytesPerSecond, String label);
}
