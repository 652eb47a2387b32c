/*
 * Implements the Display abstraction on Swing's event dispatch thread. isUIThread reports whether
 * the caller is on that thread. asynchron queues a runnable with invokeLater and returns at once,
 * while synchron blocks until invokeAndWait has run the runnable. Both execution methods reject a
 * null runnable, and both reject calls made from the event dispatch thread with
 * IllegalStateException.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.ui.Display;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SwingDisplay implements Display {

  private static final Logger LOGGER = LoggerFactory.getLogger(SwingDisplay.class);

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isUIThread() {
    return SwingUtilities.isEventDispatchThread();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void asynchron(Runnable runnable) {
    Preconditions.checkNotNull(runnable, "missing runnable");
    // Calls made from the UI thread fail here with IllegalStateException before anything is
    // queued.
    Preconditions.checkState(!this.isUIThread(), "asynchroncannot be called from inside of the ui thread");

    LOGGER.trace("Going to execute {} asynchron to the ui-thread by using SwingUtilities#invokeLater.",
        runnable.toString());

    try {
      SwingUtilities.invokeLater(runnable);
    } catch (IllegalAccessError e) {
      LOGGER.error("Exception thrown while executing {} synchron from outside of the ui thread.", runnable, e);
      throw e;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void synchron(Runnable runnable) throws InterruptedException, InvocationTargetException {
    Preconditions.checkNotNull(runnable, "missing runnable");
    // invokeAndWait would itself throw an Error when called on the event dispatch thread; this
    // check rejects that case earlier with IllegalStateException.
    Preconditions.checkState(!this.isUIThread(), "synchron cannot be called from inside of the ui thread");

    LOGGER.trace("Going to execute {} asynchron to the ui-thread by using SwingUtilities#invokeLater.", runnable);

    try {
      // Blocks the caller until the runnable has finished on the event dispatch thread. An
      // exception thrown by the runnable arrives wrapped in InvocationTargetException, which is
      // logged and rethrown.
      SwingUtilities.invokeAndWait(runnable);
      LOGGER.debug("Executed {} asynchron to the ui-thread by using SwingUtilities#invokeLater.", runnable);
    } catch (IllegalAccessError e) {
      LOGGER.error("Exception thrown while executing {} synchron from outside of the ui thread.", runnable, e);
      throw e;
    } catch (InterruptedException e) {
      LOGGER.error("Exception thrown while executing {} synchron from outside of the ui thread.", runnable, e);
      throw e;
    } catch (InvocationTargetException e) {
      LOGGER.error("Exception thrown while executing synchron from outside of the ui thread.", runnable, e);
      throw e;
    } catch (Exception e) {
      LOGGER.error("Unexpected exception thrown during execution of {}", runnable, e);
      throw new RuntimeException("Unexpected exception thrown during execution of " + runnable, e);
    }
  }

}
