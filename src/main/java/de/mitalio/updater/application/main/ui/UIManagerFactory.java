/*
 * Singleton factory that builds UIManagerImpl instances and rejects a null UpdateManager up front,
 * throwing Guava's NullPointerException with a descriptive message.
 */
package de.mitalio.updater.application.main.ui;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.manager.UpdateManager;

public enum UIManagerFactory {
    INSTANCE;

    public UIManager newUIManager(UpdateManager manager) {
        return new UIManagerImpl(Preconditions.checkNotNull(manager, "missing manager for creation of ui manager"));
    }

}
