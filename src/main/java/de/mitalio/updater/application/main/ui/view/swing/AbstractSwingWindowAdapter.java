/*
 * Provides a Swing window base class in which every add and clear operation for the TOP, LEFT,
 * BOTTOM and CENTER positions calls reassureUIThread and then throws an IllegalStateException
 * naming the concrete class and the position. Each remove operation logs a trace message and
 * delegates to the clear method for the same position. A remove therefore throws the same
 * exception unless the subclass overrides that clear method. Subclasses override only the
 * positions they actually lay out.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.view.WidgetInWindowPositionType;
import de.mitalio.updater.application.main.ui.view.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract implementation of {@link de.mitalio.updater.application.main.ui.view.Window Window}, which shall simplify
 * initial implementations (development process that needs here not to be implemented). All adding/clearing- methods
 * will throw an {@link IllegalStateException}, so the developer has no trouble with forgotten features. But, removing
 * methods do not throw any exceptions, they will lead to the clearing-methods because removing normally doesn't lead to
 * problems
 * 
 * @param <T>
 *            The type of the presenter of this window
 */
public abstract class AbstractSwingWindowAdapter<T extends Window.Presenter<?>> extends AbstractSwingWindow<T> {
    /**
     * Used only for the trace messages written when a remove is redirected to a clear.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSwingWindowAdapter.class);

    private static final long serialVersionUID = 8339632610550928438L;

    /**
     * Calls reassureUIThread after the super constructor, so construction runs the same thread
     * check as every add and clear.
     */
    public AbstractSwingWindowAdapter(Display display) {
        super(display);
        reassureUIThread();
    }

    /**
     * The widget argument is ignored; the message joins the runtime class and the enum name, e.g.
     * "class ...MyWindow does not support TOP widget position."
     */
    @Override
    protected void addWidgetTop(SwingWidget widget) {
        reassureUIThread();
        throw new IllegalStateException(this.getClass() + " does not support " + WidgetInWindowPositionType.TOP.name()
                + " widget position.");
    }

    @Override
    protected void addWidgetLeft(SwingWidget widget) {
        reassureUIThread();
        throw new IllegalStateException(this.getClass() + " does not support " + WidgetInWindowPositionType.LEFT.name()
                + " widget position.");
    }

    @Override
    protected void addWidgetBottom(SwingWidget widget) {
        reassureUIThread();
        throw new IllegalStateException(this.getClass() + " does not support " + WidgetInWindowPositionType.BOTTOM.name()
                + " widget position.");
    }

    @Override
    protected void addWidgetCenter(SwingWidget widget) {
        reassureUIThread();
        throw new IllegalStateException(this.getClass() + " does not support " + WidgetInWindowPositionType.CENTER.name()
                + " widget position.");
    }

    @Override
    protected void clearWidgetLeft() {
        reassureUIThread();
        throw new IllegalStateException(this.getClass() + " does not support " + WidgetInWindowPositionType.LEFT.name()
                + " widget position.");
    }

    @Override
    protected void clearWidgetCenter() {
        reassureUIThread();
        throw new IllegalStateException(this.getClass() + " does not support " + WidgetInWindowPositionType.CENTER.name()
                + " widget position.");
    }

    @Override
    protected void clearWidgetBottom() {
        reassureUIThread();
        throw new IllegalStateException(this.getClass() + " does not support " + WidgetInWindowPositionType.BOTTOM.name()
                + " widget position.");
    }

    @Override
    protected void clearWidgetTop() {
        reassureUIThread();
        throw new IllegalStateException(this.getClass() + " does not support " + WidgetInWindowPositionType.TOP.name()
                + " widget position.");
    }

    /**
     * The given widget is not used: the call clears the whole top position, which throws here
     * unless clearWidgetTop is overridden.
     */
    @Override
    protected void removeWidgetTop(SwingWidget widget) {
        reassureUIThread();
        LOGGER.trace("removeWidgetTop will be redirected to clearWidgetTop by "
                + AbstractSwingWindowAdapter.class.getSimpleName());
        clearWidgetTop();
    }

    @Override
    protected void removeWidgetLeft(SwingWidget widget) {
        reassureUIThread();
        LOGGER.trace("removeWidgetLeft will be redirected to clearWidgetLeft by "
                + AbstractSwingWindowAdapter.class.getSimpleName());
        clearWidgetLeft();
    }

    @Override
    protected void removeWidgetBottom(SwingWidget widget) {
        // do not reassureUIThread, it is done in clearWidgetBottom
        LOGGER.trace("removeWidgetBottom will be redirected to clearWidgetBottom by "
                + AbstractSwingWindowAdapter.class.getSimpleName());
        // On this path the only thread check is the one inside clearWidgetBottom, including any
        // override of it.
        clearWidgetBottom();
    }

    @Override
    protected void removeWidgetCenter(SwingWidget widget) {
        reassureUIThread();
        LOGGER.trace("removeWidgetCenter will be redirected to clearWidgetCenter by "
                + AbstractSwingWindowAdapter.class.getSimpleName());
        clearWidgetCenter();
    }

}
