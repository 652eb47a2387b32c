/*
 * Abstracts the UI thread: callers can check whether they are on it and hand runnables over
 * without waiting or while waiting.
 */
package de.mitalio.updater.application.main.ui;

import java.lang.reflect.InvocationTargetException;

public interface Display {

    boolean isUIThread();

    void asynchron(Runnable runnable) throws IllegalStateException;

    void synchron(Runnable runnable) throws IllegalStateException, InterruptedException, InvocationTargetException;

}
