/*
 * Runs a subclass's start-up and tear-down hooks at most once each, using atomic flags, so
 * repeated or concurrent calls are harmless, and the tear-down hook runs only after initialize has
 * been called.
 */
package de.mitalio.updater.application.main.ui;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractInitializable implements Initializable {

    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private final AtomicBoolean shutdown = new AtomicBoolean(false);

    protected abstract void initializeSubclass();

    protected abstract void shutdownSubclass();

    @Override
    public final void initialize() {
        if (!initialized.getAndSet(true)) {
            initializeSubclass();
        }
    }

    @Override
    public final void shutdown() {
        // Shutdown before initialize is a no-op and leaves the shutdown flag false, so a later
        // initialize followed by shutdown still reaches shutdownSubclass.
        if (initialized.get() && !shutdown.getAndSet(true)) {
            shutdownSubclass();
        }
    }

    @Override
    public final boolean isInitialized() {
        return initialized.get();
    }

    @Override
    public final boolean isShutdown() {
        return shutdown.get();
    }

}
