/*
 * Builds the main window's top strip: a padded panel holding a menu bar with one "Information"
 * menu, whose single item opens the about view. The item's click handler forwards to the
 * presenter's displayAbout, so this widget handles only layout and appearance, and the presenter
 * decides what is shown. The theme manager supplies the colour of the bar's bottom line.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.MainMenuBarWidget;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SwingMainMenuBarWidgetImpl extends AbstractSwingWidget<MainMenuBarWidget.Presenter> implements
        MainMenuBarWidget {

    private static final int DIMENSION_HEIGHT_20 = 20;

    /**
     * Preferred height of the whole widget panel, which includes its 8-pixel bottom border.
     */
    private static final int DIMENSION_HEIGHT_25 = 25;

    private static final int BORDER_WIDTH_0 = 0;
    private static final int BORDER_WIDTH_8 = 8;

    @SuppressWarnings("hiding")
    private static final Logger LOGGER = LoggerFactory.getLogger(SwingMainMenuBarWidgetImpl.class);

    private static final long serialVersionUID = 629473699784906404L;

    public SwingMainMenuBarWidgetImpl(Display display) {
        super(display);
        reassureUIThread();
        // The 8-pixel empty bottom border leaves a gap between the menu bar and whatever is laid
        // out below this panel.
        this.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_0, BORDER_WIDTH_0, BORDER_WIDTH_8, BORDER_WIDTH_0));
        this.setLayout(new BorderLayout(0, 0));
        // The zero is used here as a width: only the 25-pixel height is meant to steer the layout,
        // and the width is left to the container.
        this.setPreferredSize(new Dimension(BORDER_WIDTH_0, DIMENSION_HEIGHT_25));

        JMenuBar bar = new JMenuBar();
        bar.setFocusable(false);
        bar.setBorderPainted(true);
        // A 1-pixel line on the bottom edge only separates the bar from the content below it.
        bar.setBorder(BorderFactory.createMatteBorder(0,
                                                      0,
                                                      1,
                                                      0,
                                                      (Color) ThemeFactory.getInstance().getThemeManager()
                                                              .getColor(ThemeManager.CHARLY_BLACK)));
        JMenu informationMenu = new JMenu("Information");
        informationMenu.setFocusable(false);
        informationMenu.setFocusPainted(false);
        informationMenu.setBorderPainted(false);
        informationMenu.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));

        // The label joins the fixed prefix "Über " with the localized application name, so a name
        // N yields "Über N"; only the name follows the locale.
        JMenuItem aboutInformationMenuItem = new JMenuItem("Über "
                                                           + Application.I18N
                                                                   .getLocalizedString(ApplicationI18NKeyType.APPLICATION_NAME));
        aboutInformationMenuItem.setBorderPainted(false);
        aboutInformationMenuItem.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Keeps the width the item computed for its text but pins the height to 20 pixels.
        aboutInformationMenuItem.setPreferredSize(new Dimension(aboutInformationMenuItem.getPreferredSize().width,
                                                                DIMENSION_HEIGHT_20));
        aboutInformationMenuItem.addActionListener(new ActionListener() {

            // Runs on the Swing event thread each time the item is chosen; the widget only logs
            // and delegates.
            @Override
            public void actionPerformed(ActionEvent e) {
                LOGGER.debug("Clicked aboutInformationMenuItem");
                getPresenter().displayAbout();
            }

        });
        informationMenu.add(aboutInformationMenuItem);
        bar.add(informationMenu);

        // Adding without a constraint puts the bar in the BorderLayout center, so it stretches to
        // the panel's full width.
        add(bar);
    }

}
