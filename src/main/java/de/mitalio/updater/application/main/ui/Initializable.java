/*
 * Lifecycle contract: start and stop calls, plus queries reporting whether each has happened.
 */
package de.mitalio.updater.application.main.ui;

public interface Initializable {

    void initialize();

    void shutdown();

    boolean isInitialized();

    boolean isShutdown();
}
