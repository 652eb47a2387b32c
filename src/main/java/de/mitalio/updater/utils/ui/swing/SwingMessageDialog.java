/*
 * Shows an HTML message with an icon chosen by message type and an OK button, plus an optional
 * "Abbrechen" button, in a themed Swing dialog. A click on a button posts an Integer option code
 * on the dialog's own Guava EventBus, disables that button and disposes the dialog. Links in the
 * message are opened through java.awt.Desktop: http and https links in a browser, and file links
 * turned into a Path and tried through a chain of edit, open and browse actions on the file and
 * then its parent. The constructor adds content, icon and buttons, then packs and centers the
 * dialog; setVisible packs again and moves focus to a button.
 */
package de.mitalio.updater.utils.ui.swing;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.common.eventbus.EventBus;

import de.mitalio.updater.utils.HTMLUtils;
import de.mitalio.updater.utils.ui.ThemeManager;
import de.mitalio.utils.OSType;
import de.mitalio.utils.OSUtils;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SizeRequirements;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ParagraphView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwingMessageDialog extends AbstractSwingDialog {

	private static final String FILE_PROTOCOL_NAME = "file";
	private static final String HTTP_PROTOCOL_NAME = "http";
	private static final String HTTPS_PROTOCOL_NAME = "https";
	
	/**
	 * Both bounds are applied to the dialog in the constructor; the minimum keeps even a one-line
	 * message at 320 by 100 pixels.
	 */
	private static final Dimension MAX_DIALOG_SIZE = new Dimension(768, 576);
	private static final Dimension MIN_DIALOG_SIZE = new Dimension(320, 100);
	/**
	 * Both buttons get this same 75 by 25 preferred size, so they match in the centered button
	 * row.
	 */
	private static final int BUTTON_DIMENSION_HEIGHT = 25;
	private static final int BUTTON_DIMENSION_WIDTH = 75;
	/**
	 * The root panel uses 10 on top, left and right and 2 at the bottom; the text pane uses 10
	 * only on its left, which separates the text from the icon.
	 */
	private static final int BORDER_WIDTH_0 = 0;
	private static final int BORDER_WIDTH_2 = 2;
	private static final int BORDER_WIDTH_10 = 10;

	/** Explicit serial uid */
	private static final long serialVersionUID = -691215174749062116L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SwingMessageDialog.class);

	/**
	 * Each dialog instance loads all three icons from the classpath, but only the one matching the
	 * type passed to the constructor is shown.
	 */
	private final ImageIcon errorIcon = new ImageIcon(getClass().getResource("/icons/dialog-error.png"));
	private final ImageIcon infoIcon = new ImageIcon(getClass().getResource("/icons/dialog-information.png"));
	private final ImageIcon warnIcon = new ImageIcon(getClass().getResource("/icons/dialog-warning.png"));

	/**
	 * abortingButton stays null unless the dialog was built with affirmOrAbort true; setVisible
	 * uses that null check to choose which button gets focus.
	 */
	private JButton abortingButton = null;
	private JButton affirmButton = null;
	private final boolean affirmOrAbortDialog;

	/**
	 * Named after the dialog title; it carries JOptionPane.YES_OPTION or CANCEL_OPTION as an
	 * Integer when a button is pressed.
	 */
	private EventBus eventBus;

	/**
	 * constructor with variable <code>affirmOrAbort</code> sets to
	 * <code>false</code>
	 * 
	 * @param title
	 *            String
	 * @param content
	 *            String
	 * @param type
	 *            int
	 */
	public SwingMessageDialog(String title, String content, int type) {
		// Passing false gives a dialog with only the OK button.
		this(title, content, type, false);
	}

	/**
	 * Creates the gui of a <code>SwingMessageDialog</code>.
	 * 
	 * @param title
	 *            String
	 * @param content
	 *            String
	 * @param type
	 *            int
	 * @param affirmOrAbort
	 *            boolean
	 */
	public SwingMessageDialog(String title, String content, int type, boolean affirmOrAbort) {
		super(title);
		LOGGER.debug("Initializing message dialog with title '{}' and content '{}'", title, content);

		// Must be assigned before createButtonPanel runs, because that method reads it to decide
		// whether to add the abort button.
		this.affirmOrAbortDialog = affirmOrAbort;

		/*
		 * initialize the dialog
		 */
		this.setMaximumSize(MAX_DIALOG_SIZE);
		this.setMinimumSize(MIN_DIALOG_SIZE);

		/*
		 * Create a event bus for responses from dialog
		 */
		eventBus = new EventBus(this.getTitle());

		/* overall GUI */
		JPanel rootPanel = new JPanel();
		// Content goes in CENTER, the icon in WEST and the buttons in SOUTH.
		rootPanel.setLayout(new BorderLayout());
		rootPanel.setBackground(SwingThemeManagerImpl.getInstance().getColor(ThemeManager.MITALIO_WHITE));
		rootPanel.setBorder(BorderFactory
		        .createEmptyBorder(BORDER_WIDTH_10, BORDER_WIDTH_10, BORDER_WIDTH_2, BORDER_WIDTH_10));

		/*
		 * add GUI components
		 */
		createContentLabel(rootPanel, content);
		createIconLabel(rootPanel, type);
		// Runs last and assigns affirmButton, which setVisible needs to be non-null for its focus
		// step.
		createButtonPanel(rootPanel);

		/*
		 * add GUI and correct it
		 */
		this.setContentPane(rootPanel);
		this.pack();
		// A null reference centers the dialog on the screen.
		this.setLocationRelativeTo(null);
	}

	/**
	 * Focus is requested only after super.setVisible, because a component must be showing in a
	 * window before requestFocusInWindow can take effect. affirmButton is always set by the
	 * constructor, so the else branch cannot hit a null.
	 */
	@Override
	public final void setVisible(boolean isVisible) {
		// pack the dialog before every change of its visibility
		this.pack();
		super.setVisible(isVisible);

		if (isVisible) {
			if (abortingButton != null) {
				this.abortingButton.requestFocus();
				this.abortingButton.requestFocusInWindow();
			} else {
				this.affirmButton.requestFocus();
				this.affirmButton.requestFocusInWindow();
			}
		}
	}

	/**
	 * Subscribers registered here receive the Integer code. Guava's EventBus delivers on the
	 * posting thread, so they run inside the button's action, before dispose.
	 */
	public final EventBus getEventBus() {
		return eventBus;
	}

	/**
	 * Builds a read-only, non-focusable HTML text pane whose links open through Desktop. It is
	 * wrapped in a themed scroll pane that scrolls only vertically.
	 */
	private void createContentLabel(JPanel rootPanel, String content) {
		final OSType os = OSUtils.getCurrentOS();

		JTextPane dialogContent = new JTextPane();

		// The kit swaps each paragraph view for one with a custom minor-axis requirement. The
		// minimum width comes from the layout pool's minimum span, and the preferred width is
		// never below it: for example, a pool minimum of 40 and a preferred span of 30 give
		// preferred 40. The maximum is unbounded and the alignment is centered.
		HTMLEditorKit htmlKit = new HTMLEditorKit() {
			/** Explicit serial uid */
			private static final long serialVersionUID = 1L;

			@Override
			public ViewFactory getViewFactory() {
				return new HTMLFactory() {
					@Override
					public View create(Element e) {
						View v = super.create(e);
						if (v instanceof ParagraphView) {
							return new ParagraphView(e) {
								@Override
								protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
									if (r == null) {
										r = new SizeRequirements();
									}
									// layoutPool is ParagraphView's protected view that holds the
									// paragraph's content before it is broken into rows.
									float pref = layoutPool.getPreferredSpan(axis);
									float min = layoutPool.getMinimumSpan(axis);
									r.minimum = (int) min;
									r.preferred = Math.max(r.minimum, (int) pref);
									r.maximum = Integer.MAX_VALUE;
									r.alignment = 0.5f;
									return r;
								}
							};
						}
						return v;
					}
				};
			}
		};
		dialogContent.setEditorKit(htmlKit);

		dialogContent.setContentType("text/html");
		dialogContent.setMinimumSize(new Dimension(0, 0));
		// If HTMLUtils returns null, checkNotNull throws a NullPointerException naming this dialog
		// instead of setting empty text.
		String htmlString = HTMLUtils.renderTextInValidHtml(content);
		checkNotNull(htmlString, "Missing html content to set for %s", this);
		dialogContent.setText(htmlString);
		dialogContent.setSize(Integer.MAX_VALUE, Integer.MAX_VALUE);

		// make it a not highlighted element
		dialogContent.setFocusable(false);
		dialogContent.setEditable(false);
		dialogContent.setBackground(SwingThemeManagerImpl.getInstance().getColor(ThemeManager.MITALIO_WHITE));
		dialogContent.setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH_0, BORDER_WIDTH_10, BORDER_WIDTH_0,
		        BORDER_WIDTH_0));

		// activate links
		dialogContent.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent event) {
				// Only clicks are handled; ENTERED and EXITED events from hovering are ignored.
				if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// open the link
					String sysUrl = event.getURL().toString().replace(" ", "%20");
					// Spaces were encoded as %20 so that new URI accepts the string. For example,
					// "file:/C:/My Docs/a.txt" becomes "file:/C:/My%20Docs/a.txt".
					URI uri;
					try {
						if (os.equals(OSType.WINDOWS) && sysUrl.contains("file:")) {
							/*
							 * on windows remove the double slashes of file urls, and the slash before a drive
							 * letter, which no windows path may start with
							 */
							sysUrl = sysUrl.replace("//", "").replaceFirst("^file:/([A-Za-z]:)", "file:$1");
						}
						// A malformed string throws URISyntaxException here; the outer catch logs
						// it and nothing is opened.
						uri = new URI(sysUrl);
						try {
							// The protocol is read from the event's original URL, not from the
							// rewritten string. The path is built from the URI's decoded
							// scheme-specific part and its query, so %20 turns back into a space.
							// Any part that is null adds an empty string.
							if (FILE_PROTOCOL_NAME.equals(event.getURL().getProtocol().toLowerCase())) {
								openPathInCorrectTool(Paths.get(//
								        Optional.fromNullable(uri.getSchemeSpecificPart()).or("") + //
								                Optional.fromNullable(uri.getQuery()).or("")));
							} else if (HTTP_PROTOCOL_NAME.equals(event.getURL().getProtocol().toLowerCase())
							        || HTTPS_PROTOCOL_NAME.equals(event.getURL().getProtocol().toLowerCase())) {
								openWebURLInCorrectTool(uri);
							} else {
								LOGGER.warn("Unsuppoted protocol to open {}", uri);
							}
						} catch (IOException e1) {
							// IOException from the open helpers means every attempted Desktop
							// action failed; it is only logged, and the dialog stays open.
							LOGGER.warn("Failed to open {}", uri, e1);
						}
					} catch (URISyntaxException e) {
						LOGGER.warn("Failed to create uri for {}", event.getURL(), e);
					}
				}
			}
		});

		// With no horizontal scrollbar, the text pane must fit the viewport width and only grows
		// vertically.
		JScrollPane scrollPane = SwingThemeManagerImpl.getInstance().createMITALIOScrollPane(dialogContent);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		rootPanel.add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Returns true only when OPEN is supported and Desktop.open completes. Desktop.open reports a
	 * missing file with IllegalArgumentException and a missing associated application with
	 * IOException; both are logged at trace level and turned into false, so callers can try the
	 * next action.
	 */
	private static final boolean desktopOpenUnchecked(Desktop desktop, Path path) {
		checkNotNull(desktop, "missing desktop");
		checkNotNull(path, "missing path");
		try {
			if (!desktop.isSupported(Desktop.Action.OPEN)) {
				return false;
			}

			desktop.open(path.toFile());
			return true;
		} catch (IllegalArgumentException e) {
			LOGGER.trace("Failed to open {} using {}", path, desktop, e);
			return false;
		} catch (IOException e) {
			LOGGER.trace("Failed to open {} using {}", path, desktop, e);
			return false;
		}
	}

	/**
	 * Same contract as desktopOpenUnchecked, but for the EDIT action.
	 */
	private static final boolean desktopEditUnchecked(Desktop desktop, Path path) {
		checkNotNull(desktop, "missing desktop");
		checkNotNull(path, "missing path");
		try {
			if (!desktop.isSupported(Desktop.Action.EDIT)) {
				return false;
			}

			desktop.edit(path.toFile());
			return true;
		} catch (IllegalArgumentException e) {
			LOGGER.trace("Failed to edit {} using {}", path, desktop, e);
			return false;
		} catch (IOException e) {
			LOGGER.trace("Failed to edit {} using {}", path, desktop, e);
			return false;
		}
	}

	/**
	 * Same contract as desktopOpenUnchecked, but for the BROWSE action with a URI.
	 */
	private static final boolean desktopBrowseUnchecked(Desktop desktop, URI uri) {
		checkNotNull(desktop, "missing desktop");
		checkNotNull(uri, "missing uri");
		try {
			if (!desktop.isSupported(Desktop.Action.BROWSE)) {
				return false;
			}

			desktop.browse(uri);
			return true;
		} catch (IllegalArgumentException e) {
			LOGGER.trace("Failed to browse {} using {}", uri, desktop, e);
			return false;
		} catch (IOException e) {
			LOGGER.trace("Failed to browse {} using {}", uri, desktop, e);
			return false;
		}
	}

	/**
	 * Throws IOException when browsing fails and UnsupportedOperationException when the platform
	 * offers no Desktop at all.
	 */
	private static final void openWebURLInCorrectTool(URI uri2open) throws IOException {
		checkNotNull(uri2open, "missing uri to open");

		/* if possible just browse to it using the derived browser/ web tool */
		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			if (!desktopBrowseUnchecked(desktop, uri2open)) {
				throw new IOException("Failed to browse to " + uri2open);
			}
		} else {
			throw new UnsupportedOperationException("Desktop is not supported");
		}
	}

	/**
	 * Each && short-circuits, so a later action runs only when every earlier one returned false,
	 * and the IOException is thrown only when all attempts failed. An existing directory gets
	 * open, then browse of its file URI.
	 */
	private static final void openPathInCorrectTool(final Path path2open) throws IOException {
		checkNotNull(path2open, "missing path to open");

		/* if possible open the file/ directory with the derived application */
		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			Path parentPath2open = path2open.getParent();

			if (Files.exists(path2open) && Files.isDirectory(path2open)) {
				if (!(desktopOpenUnchecked(desktop, path2open))
				/* Try if browser can open path2open */
				&& !(desktopBrowseUnchecked(desktop, path2open.toUri()))) {
					throw new IOException("Failed to open " + path2open);
				}

			} else if (Files.exists(parentPath2open) & Files.isDirectory(parentPath2open)
			        || Files.exists(path2open) & Files.isRegularFile(path2open)) {
				// For a file, the order is: edit the file, open it, browse it, edit the parent,
				// open the parent, browse the parent. Edit attempts are skipped when there is no
				// parent. The branch is also entered for a file that does not exist yet inside an
				// existing directory, so the parent steps can still succeed.
				if ((parentPath2open == null || (!desktopEditUnchecked(desktop, path2open))) //
				&& (!(desktopOpenUnchecked(desktop, path2open)))//
				/* Try if browser can open path2open */
				&& (!(desktopBrowseUnchecked(desktop, path2open.toUri()))//
				&& /* Try if application can edit the parent of path2open */
				(parentPath2open == null || (!desktopEditUnchecked(desktop, parentPath2open)))
				/* Try if application can open the parent of path2open */
				&& (!(desktopOpenUnchecked(desktop, parentPath2open)))
				/* Try if browser can open the parent of path2open */
				&& (!(desktopBrowseUnchecked(desktop, parentPath2open.toUri()))))) {
					throw new IOException("Failed to open " + path2open);

				}
			} else {
				// Reached when the path is neither an existing directory nor a regular file and
				// its parent is not an existing directory, for example a missing file under a
				// missing folder.
				throw new UnsupportedOperationException("Only regular files and directories are supported but '"
				        + path2open + "' is none of them.");
			}
		} else {
			throw new UnsupportedOperationException("Desktop is not supported");
		}
	}

	/**
	 * Types other than information, warning and error, such as QUESTION_MESSAGE, leave the label
	 * without an icon, but it is still added to WEST.
	 */
	private void createIconLabel(JPanel rootPanel, int type) {
		JLabel iconLabel = new JLabel();
		iconLabel.setBackground(SwingThemeManagerImpl.getInstance().getColor(ThemeManager.MITALIO_WHITE));
		if (type == JOptionPane.INFORMATION_MESSAGE) {
			iconLabel.setIcon(infoIcon);
		} else if (type == JOptionPane.WARNING_MESSAGE) {
			iconLabel.setIcon(warnIcon);
		} else if (type == JOptionPane.ERROR_MESSAGE) {
			iconLabel.setIcon(errorIcon);
		}

		rootPanel.add(iconLabel, BorderLayout.WEST);
	}

	private void createButtonPanel(JPanel rootPanel) {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBackground(SwingThemeManagerImpl.getInstance().getColor(ThemeManager.MITALIO_WHITE));

		this.affirmButton = SwingThemeManagerImpl.getInstance().createMITALIOButton("OK");
		this.affirmButton.setFocusable(true);
		this.affirmButton.setFocusCycleRoot(true);
		// With traversal keys disabled, Tab presses reach the button itself instead of moving
		// focus to the other button.
		this.affirmButton.setFocusTraversalKeysEnabled(false);
		this.affirmButton.setFocusPainted(false);
		this.affirmButton.setPreferredSize(new Dimension(BUTTON_DIMENSION_WIDTH, BUTTON_DIMENSION_HEIGHT));
		this.affirmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The code is posted before dispose, so subscribers run while the dialog still
				// exists. Disabling the button stops a second click from posting the code twice.
				eventBus.post(new Integer(JOptionPane.YES_OPTION));
				affirmButton.setEnabled(false);
				dispose();
			}
		});

		buttonPanel.add(this.affirmButton);
		if (this.affirmOrAbortDialog) {
			this.abortingButton = SwingThemeManagerImpl.getInstance().createMITALIOButton("Abbrechen");
			this.abortingButton.setFocusable(true);
			this.abortingButton.setFocusCycleRoot(true);
			this.abortingButton.setFocusTraversalKeysEnabled(false);
			this.abortingButton.setFocusPainted(false);
			this.abortingButton.setPreferredSize(new Dimension(BUTTON_DIMENSION_WIDTH, BUTTON_DIMENSION_HEIGHT));
			this.abortingButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// CANCEL_OPTION is posted, which lets subscribers tell an abort from the OK
					// button's YES_OPTION.
					eventBus.post(new Integer(JOptionPane.CANCEL_OPTION));
					abortingButton.setEnabled(false);
					LOGGER.debug("Abort dialog");
					dispose();
				}
			});
			buttonPanel.add(this.abortingButton);
		}

		rootPanel.add(buttonPanel, BorderLayout.SOUTH);
	}
}
