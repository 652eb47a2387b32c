package de.mitalio.updater.application.main.ui;

import de.mitalio.updater.utils.ui.ThemeManager;
import de.mitalio.updater.utils.ui.swing.SwingThemeManagerImpl;

/**
 * Hands out the theme manager of the swing platform; a single instance.
 */
public final class ThemeFactory {

    private static final ThemeFactory INSTANCE = new ThemeFactory();

    private ThemeFactory() {
    }

    public static ThemeFactory getInstance() {
        return INSTANCE;
    }

    public ThemeManager getThemeManager() {
        return SwingThemeManagerImpl.getInstance();
    }
}
