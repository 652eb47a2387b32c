/*
 * Installs the cross-platform Swing look and feel, then overwrites entries in the global UI
 * defaults with a fixed set of fonts, colors, empty borders, insets and file-chooser icons that
 * components read when they are built. A single lazily created instance is shared through
 * getInstance. It owns the base font and the icons, which are loaded from classpath resources when
 * the instance is constructed. Colors pass through getColor, which builds each Color from an
 * integer code array once and keeps it in a static map, so equal codes yield the same Color
 * object. The factory methods hand out new button and scroll pane objects and the shared default
 * font.
 */
package de.mitalio.updater.utils.ui.swing;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SwingThemeManagerImpl implements ThemeManager {
    /**
     * The two border widths give the tooltip padding: 5 pixels at the top, left and right and 3 at
     * the bottom, passed to createEmptyBorder in top, left, bottom, right order.
     */
    private static final int BORDER_WIDTH_3 = 3;
    private static final int BUTTON_MINIMUM_WIDTH = 60;
    private static final int FONT_SIZE_16 = 16;
    private static final int FONT_SIZE_12 = 12;
    private static final int BORDER_WIDTH_5 = 5;
    /**
     * Used for the top, left and right of the option pane button area border, whose bottom is
     * fixed at 1 pixel.
     */
    private static final int BORDER_WIDTH = 15;
    /**
     * Applied on all four sides of each tab in a tabbed pane.
     */
    private static final int INSET_WIDTH = 5;
    /**
     * Holds the single instance; it is set once by getInstance and never reset.
     */
    private static SwingThemeManagerImpl instance = null;

    /**
     * Creates the instance on the first call; the second null check inside the class lock stops
     * two threads that both saw null from each building one, so later calls return the same
     * object.
     */
    public static SwingThemeManagerImpl getInstance() {
        if (instance == null) {
            synchronized (SwingThemeManagerImpl.class) {
                if (instance == null) {
                    instance = new SwingThemeManagerImpl();
                }
            }
        }

        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private SwingThemeManagerImpl() {
    }

    /**
     * Cache keyed by the text form of a color code, for example {10,20,30}; it is static, so it is
     * shared by every caller, and entries are never removed.
     */
    private static final Map<String, Color> COLORS_MAPPED_BY_CODE = new HashMap<>();

    private static final Logger LOGGER = LoggerFactory.getLogger(SwingThemeManagerImpl.class);

    /**
     * File chooser icons
     */
    private final ImageIcon detailsViewIcon = new ImageIcon(getClass().getResource("/icons/application_view_detail.png"));
    /**
     * Each icon is read from the classpath once, when the instance is constructed, and setColors
     * puts these same objects into the UI defaults.
     */
    private final ImageIcon listViewIcon = new ImageIcon(getClass().getResource("/icons/application_view_list.png"));
    private final ImageIcon homeIcon = new ImageIcon(getClass().getResource("/icons/user-home.png"));
    private final ImageIcon newFolderIcon = new ImageIcon(getClass().getResource("/icons/folder-new.png"));
    private final ImageIcon upIcon = new ImageIcon(getClass().getResource("/icons/go-up.png"));
    private final ImageIcon folderIcon = new ImageIcon(getClass().getResource("/icons/folder.png"));
    private final ImageIcon computerIcon = new ImageIcon(getClass().getResource("/icons/computer.png"));
    private final ImageIcon diskIcon = new ImageIcon(getClass().getResource("/icons/media-floppy.png"));
    private final ImageIcon hddIcon = new ImageIcon(getClass().getResource("/icons/drive-harddisk.png"));
    private final ImageIcon fileIcon = new ImageIcon(getClass().getResource("/icons/file_icon.png"));

    /**
     * Helvetica plain at size 14; this one Font object serves most keys in setFonts and is what
     * getDefaultFont returns.
     */
    private final Font charlyFont = new Font("Helvetica", Font.PLAIN, 14);

    /**
     * {@inheritDoc}
     */
    @Override
    public void initializeLookAndFeel() {
        try {
            LOGGER.debug("Setting up Look & Feel");
            // The look and feel is installed before any default is changed; if this call throws,
            // the focus setting and all customizations below are skipped and only the error is
            // logged.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            // Lets the default button of a window follow keyboard focus to whichever button
            // currently has it.
            UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

            // Only components created or updated after this point pick up the new defaults.
            customizeCHARLYLookAndFeel();
        } catch (final ClassNotFoundException e) {
            // These four checked failures are all handled alike: they are logged with the stack
            // trace and not rethrown, so none of them reaches the caller.
            LOGGER.error("Failed to initialize " + LookAndFeel.class.getSimpleName(), e);
        } catch (final InstantiationException e) {
            LOGGER.error("Failed to initialize " + LookAndFeel.class.getSimpleName(), e);
        } catch (final IllegalAccessException e) {
            LOGGER.error("Failed to initialize " + LookAndFeel.class.getSimpleName(), e);
        } catch (final UnsupportedLookAndFeelException e) {
            LOGGER.error("Failed to initialize " + LookAndFeel.class.getSimpleName(), e);
        }
    }

    private void customizeCHARLYLookAndFeel() {
        // UIDefaults is a global table, so each put here changes styling for the whole
        // application; fonts are set first, then colors, borders and icons.
        final UIDefaults uid = UIManager.getDefaults();

        setFonts(uid);
        setColors(uid);
    }

    private void setColors(final UIDefaults uid) {
        // Each value passes through getColor, so keys that use the same code share one cached
        // Color object.
        uid.put("control", getColor(MITALIO_WHITE));
        uid.put("desktop", getColor(MITALIO_WHITE));
        uid.put("scrollbar", getColor(CHARLY_SILVER));

        uid.put("menu", getColor(TRANSPARENCY));
        uid.put("menuText", getColor(CHARLY_BLACK));

        uid.put("window", getColor(MITALIO_WHITE));
        uid.put("windowBorder", getColor(MITALIO_WHITE));
        uid.put("windowText", getColor(CHARLY_BLACK));

        uid.put("activeCaption", getColor(MITALIO_WHITE));
        uid.put("activeCaptionBorder", getColor(MITALIO_WHITE));

        uid.put("Table.gridColor", getColor(MITALIO_WHITE));

        // The minimum width is stored as a plain Integer of 60 pixels.
        uid.put("OptionPane.buttonMinimumWidth", BUTTON_MINIMUM_WIDTH);
        uid.put("OptionPane.okButtonMnemonic", "");

        uid.put("TabbedPane.tabInsets", new Insets(INSET_WIDTH, INSET_WIDTH, INSET_WIDTH, INSET_WIDTH));
        // Zero insets around the tab area and the content area remove any gap between the tabs and
        // their pane.
        uid.put("TabbedPane.tabAreaInsets", new Insets(0, 0, 0, 0));
        uid.put("TabbedPane.contentBorderInsets", new Insets(0, 0, 0, 0));
        uid.put("TabbedPane.background", getColor(CHARLY_BLACK_TRANSPARENT));
        uid.put("TabbedPane.selected", getColor(MITALIO_WHITE));
        uid.put("TabbedPane.tabInsets", new Insets(INSET_WIDTH, INSET_WIDTH, INSET_WIDTH, INSET_WIDTH));

        uid.put("Separator.background", getColor(MITALIO_WHITE));
        uid.put("Separator.foreground", getColor(CHARLY_SILVER));
        uid.put("Separator.insets", new Insets(0, 0, 0, 0));
        uid.put("Separator.thickness", 0);

        uid.put("ToolTip.background", getColor(CHARLY_TOOLTIP_COLOR));
        uid.put("Desktop.background", getColor(MITALIO_WHITE));
        uid.put("CheckBox.background", getColor(MITALIO_WHITE));
        uid.put("ComboBox.background", getColor(MITALIO_WHITE));
        uid.put("Table.background", getColor(MITALIO_WHITE));
        uid.put("TableHeader.background", getColor(MITALIO_BLUE));
        uid.put("Viewport.background", getColor(TRANSPARENCY));
        uid.put("ScrollPane.background", getColor(TRANSPARENCY));
        uid.put("Panel.background", getColor(TRANSPARENCY));
        uid.put("List.background", getColor(MITALIO_WHITE));
        uid.put("ProgressBar.background", getColor(CHARLY_LIGHT_GRAY));
        uid.put("Menu.background", getColor(TRANSPARENCY));
        uid.put("MenuBar.background", getColor(TRANSPARENCY));
        uid.put("MenuItem.background", getColor(MITALIO_WHITE));
        uid.put("OptionPane.background", getColor(MITALIO_WHITE));
        uid.put("ComboBox.disabledBackground", getColor(CHARLY_LIGHT_GRAY));

        uid.put("Table.foreground", getColor(CHARLY_BLACK));
        uid.put("TableHeader.foreground", getColor(MITALIO_WHITE));
        uid.put("List.foreground", getColor(CHARLY_BLACK));
        uid.put("Button.foreground", getColor(CHARLY_BLACK));
        uid.put("CheckBox.foreground", getColor(CHARLY_BLACK));
        uid.put("ComboBox.foreground", getColor(CHARLY_BLACK));
        uid.put("Menu.foreground", getColor(CHARLY_BLACK));
        uid.put("MenuBar.foreground", getColor(CHARLY_BLACK));
        uid.put("MenuItem.foreground", getColor(CHARLY_BLACK));
        uid.put("ProgressBar.foreground", getColor(MITALIO_BLUE_TRANSPARENT));
        uid.put("TextField.inactiveForeground", getColor(MITALIO_BLUE));
        uid.put("ComboBox.disabledForeground", getColor(MITALIO_BLUE));

        uid.put("ProgressBar.selectionBackground", getColor(CHARLY_BLACK));
        uid.put("List.selectionBackground", getColor(CHARLY_BLACK));
        uid.put("Menu.selectionBackground", getColor(MITALIO_BLUE));
        uid.put("MenuItem.selectionBackground", getColor(MITALIO_BLUE));
        uid.put("ComboBox.selectionBackground", getColor(CHARLY_SILVER));
        uid.put("TextField.inactiveBackground", getColor(MITALIO_WHITE));

        uid.put("ProgressBar.selectionForeground", getColor(CHARLY_BLACK_TRANSPARENT));
        uid.put("List.selectionForeground", getColor(MITALIO_BLUE));
        uid.put("Menu.selectionForeground", getColor(MITALIO_WHITE));
        uid.put("Menu.acceleratorForeground", getColor(MITALIO_WHITE));
        uid.put("MenuItem.selectionForeground", getColor(MITALIO_WHITE));
        uid.put("MenuItem.acceleratorForeground", getColor(MITALIO_WHITE));
        uid.put("ComboBox.selectionForeground", getColor(CHARLY_BLACK));

        uid.put("Button.select", getColor(CHARLY_LIGHT_GRAY));

        // An empty border with no arguments has zero width on every side, so these components draw
        // no frame.
        uid.put("CheckBox.border", BorderFactory.createEmptyBorder());
        uid.put("ComboBox.border", BorderFactory.createEmptyBorder());
        uid.put("ProgressBar.border", BorderFactory.createEmptyBorder());
        uid.put("RadioButton.border", BorderFactory.createEmptyBorder());
        uid.put("Table.border", BorderFactory.createEmptyBorder());
        // Table header cells keep 2 pixels of padding on every side.
        uid.put("TableHeader.cellBorder", BorderFactory.createEmptyBorder(2, 2, 2, 2));
        uid.put("ToolTip.border", BorderFactory.createEmptyBorder(BORDER_WIDTH_5, BORDER_WIDTH_5, BORDER_WIDTH_3, BORDER_WIDTH_5));
        uid.put("TextField.border", BorderFactory.createEmptyBorder());

        uid.put("TextPane.border", BorderFactory.createEmptyBorder());

        // Change scrollbar border for all scrollbars
        uid.put("ScrollPane.border", BorderFactory.createEmptyBorder());
        uid.put("ScrollBar.border", BorderFactory.createEmptyBorder());

        uid.put("CheckBoxMenuItem.border", BorderFactory.createEmptyBorder());

        // Workaround: Remove border of button panel in option panes
        uid.put("OptionPane.buttonAreaBorder", BorderFactory.createEmptyBorder(BORDER_WIDTH, BORDER_WIDTH, 1, BORDER_WIDTH));

        // Workaround: Remove border of editors in combo boxes
        uid.put("ComboBox.editorBorder", BorderFactory.createEmptyBorder());

        /**
         * File chooser icons
         */
        uid.put("FileChooser.detailsViewIcon", detailsViewIcon);
        // Keys starting with FileChooser set the chooser's toolbar icons; keys starting with
        // FileView set the icons shown for each entry in the file list.
        uid.put("FileChooser.listViewIcon", listViewIcon);
        uid.put("FileChooser.homeFolderIcon", homeIcon);
        uid.put("FileChooser.newFolderIcon", newFolderIcon);
        uid.put("FileChooser.upFolderIcon", upIcon);
        uid.put("FileView.directoryIcon", folderIcon);
        uid.put("FileView.computerIcon", computerIcon);
        uid.put("FileView.floppyDriveIcon", diskIcon);
        uid.put("FileView.hardDriveIcon", hddIcon);
        uid.put("FileView.fileIcon", fileIcon);
    }

    /**
     * Sets the base fonts of the CHARLY UI components.
     *
     * @param uid current UI defaults to be changed
     */
    private void setFonts(final UIDefaults uid) {
        uid.put("defaultFont", charlyFont);
        uid.put("Button.font", charlyFont);
        uid.put("ToggleButton.font", charlyFont);
        uid.put("RadioButton.font", charlyFont);
        uid.put("CheckBox.font", charlyFont);
        uid.put("ColorChooser.font", charlyFont);
        uid.put("ComboBox.font", charlyFont);
        uid.put("Label.font", charlyFont);
        // List entries use size 16, while progress bars, tables and tooltips use size 12; each of
        // these builds its own Font instead of sharing the base font.
        uid.put("List.font", new Font("Helvetica", Font.PLAIN, FONT_SIZE_16));
        uid.put("MenuBar.font", charlyFont);
        uid.put("MenuItem.font", charlyFont);
        uid.put("RadioButtonMenuItem.font", charlyFont);
        uid.put("CheckBoxMenuItem.font", charlyFont);
        uid.put("Menu.font", charlyFont);
        uid.put("PopupMenu.font", charlyFont);
        uid.put("OptionPane.font", charlyFont);
        uid.put("Panel.font", charlyFont);
        uid.put("ProgressBar.font", new Font("Helvetica", Font.PLAIN, FONT_SIZE_12));
        uid.put("ScrollPane.font", charlyFont);
        uid.put("Viewport.font", charlyFont);
        uid.put("TabbedPane.font", charlyFont);
        uid.put("Table.font", new Font("Helvetica", Font.PLAIN, FONT_SIZE_12));
        uid.put("TableHeader.font", charlyFont);
        uid.put("TextField.font", charlyFont);
        uid.put("PasswordField.font", charlyFont);
        uid.put("TextArea.font", charlyFont);
        uid.put("TextPane.font", charlyFont);
        uid.put("EditorPane.font", charlyFont);
        uid.put("TitledBorder.font", charlyFont);
        uid.put("ToolBar.font", charlyFont);
        uid.put("ToolTip.font", new Font("Helvetica", Font.PLAIN, FONT_SIZE_12));
        uid.put("Tree.font", charlyFont);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <C> C getColor(final int... code) {
        // A null array throws NullPointerException and any length other than 1, 3 or 4 throws
        // IllegalArgumentException, both before a key is built.
        Preconditions.checkNotNull(code, "Missing color code.");
        Preconditions.checkArgument(code.length == 1 || code.length == 3 || code.length == 4,
            "Invalid color code array size: " + code.length);

        final String[] keyParts = new String[code.length];
        for (int i = 0; i < code.length; i++) {
            keyParts[i] = String.valueOf(code[i]);
        }

        // The key joins the codes in order inside braces, so (10, 20, 30) gives {10,20,30}; a
        // packed single value and its three-part form give different keys and therefore separate
        // cache entries for the same color.
        final String key = "{" + Joiner.on(',').join(keyParts) + "}";

        // A Color is built only on a cache miss; the put comes after construction, so a code that
        // the Color constructor rejects leaves the map unchanged.
        if (!COLORS_MAPPED_BY_CODE.containsKey(key)) {
            final Color newColor;

            if (code.length == 1) {
                // A single code is read as packed RGB; for example, 0x336699 gives red 0x33, green
                // 0x66 and blue 0x99, and the color is always opaque.
                newColor = new Color(code[0]);

                LOGGER.debug("Created new color " + key + ":" + newColor);

            } else if (code.length == 3) {
                // Three codes are red, green and blue, each from 0 to 255; a value outside that
                // range makes the Color constructor throw IllegalArgumentException.
                newColor = new Color(code[0], code[1], code[2]);

                LOGGER.debug("Created new color " + key + ":" + newColor);

            } else if (code.length == 4) {
                // The fourth code is alpha, ranging from 0 for fully transparent to 255 for
                // opaque.
                newColor = new Color(code[0], code[1], code[2], code[3]);

                LOGGER.debug("Created new color " + key + ":" + newColor);

            } else {
                throw new IllegalArgumentException("");
            }

            COLORS_MAPPED_BY_CODE.put(key, newColor);
        }

        // The cached Color is cast to whatever type the caller asks for; the cast is unchecked, so
        // assigning the result to a type that is not Color or one of its supertypes fails with
        // ClassCastException at the call site.
        @SuppressWarnings("unchecked")
        final C colorsmappedbycodeCasted = (C) COLORS_MAPPED_BY_CODE.get(key);

        return colorsmappedbycodeCasted;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JButton createMITALIOButton(final String text) {
        // Returns a new button on each call; nothing is cached.
        return new MitalioButton(text);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JScrollPane createMITALIOScrollPane(final Component view) {
        // Wraps the given view in a new scroll pane on each call.
        return new MitalioScrollPane(view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Font getDefaultFont() {
        // Returns the same shared Font on every call; Font is immutable, so handing it out cannot
        // alter the installed defaults.
        return charlyFont;
    }

}
