package de.mitalio.updater.application.main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Finds and works the showing Swing components of the program, always in the UI thread.
 */
final class Screen {

    private static final long TIMEOUT = TimeUnit.SECONDS.toMillis(60);

    /** Windows of earlier tests, left out of every search. */
    private static final Set<Window> EARLIER = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Leaves the windows that exist now out of the searches to come. */
    static void ignoreExistingWindows() {
        EARLIER.addAll(Arrays.asList(Window.getWindows()));
    }

    private Screen() {
    }

    static <T> T ui(final Callable<T> task) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (final Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        final T t = (T) result[0];
        return t;
    }

    /** Waits for the first showing component of the type that the condition accepts. */
    static <C extends Component> C find(final Class<C> type, final Predicate<C> condition) throws Exception {
        final long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            final C found = ui(() -> {
                for (final Component c : showing()) {
                    if (type.isInstance(c) && condition.test(type.cast(c))) {
                        return type.cast(c);
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing as expected");
    }

    static AbstractButton button(final String text, final boolean enabled) throws Exception {
        return find(AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled() == enabled);
    }

    static void click(final String text) throws Exception {
        final AbstractButton button = button(text, true);
        ui(() -> {
            button.doClick();
            return null;
        });
    }

    /** Clicks later in the UI thread, for a button that opens a modal dialog, which would hold the caller. */
    static void clickLater(final String text) throws Exception {
        SwingUtilities.invokeLater(button(text, true)::doClick);
    }

    private static List<Component> showing() {
        final List<Component> found = new ArrayList<>();
        // the newest window first: a dialog before the window it stands over
        final Window[] windows = Window.getWindows();
        for (int i = windows.length - 1; i >= 0; i--) {
            if (!EARLIER.contains(windows[i])) {
                collect(windows[i], found);
            }
        }
        return found;
    }

    private static void collect(final Component c, final List<Component> found) {
        if (c.isShowing()) {
            found.add(c);
            if (c instanceof Container) {
                for (final Component child : ((Container) c).getComponents()) {
                    collect(child, found);
                }
            }
        }
    }
}
