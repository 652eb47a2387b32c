/*
 * Static helper that cannot be instantiated; it registers a JVM shutdown hook that closes a job
 * application, turning an IOException from close into an IOError.
 */
package de.mitalio.updater.utils.job;

import com.google.common.base.Preconditions;

import java.io.IOError;
import java.io.IOException;

public final class JavaJobApplications {

    private JavaJobApplications() {
        throw new AssertionError("no instance");
    }

    /**
     * Each call adds a separate hook, so registering the same app twice closes it twice at
     * shutdown.
     */
    public static void registerShutdownHookFor(final JavaJobApplication<?, ?> app) {
        Preconditions.checkNotNull(app, "missing app");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                try {
                    app.close();
                } catch(final IOException e) {
                    throw new IOError(e);
                }
            }
        });
    }

}
