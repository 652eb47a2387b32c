/*
 * Window activity for the on-close failure window; it adds no methods beyond the inherited window
 * contract.
 */
package de.mitalio.updater.application.main.ui.activities;

import de.mitalio.updater.application.main.ui.view.OnCloseFailureWindow;

public interface OnCloseFailureWindowActivity
        extends WindowActivity<OnCloseFailureWindow>, OnCloseFailureWindow.Presenter {

}
