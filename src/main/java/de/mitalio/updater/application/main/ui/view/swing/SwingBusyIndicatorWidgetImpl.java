/*
 * Shows a bordered white panel with an HTML caption and description above a centered animated
 * loading image. The caption and description start with German defaults. updateContent writes them
 * into the text pane, and each setter calls it after storing a non-null value. The constructor and
 * both setters first call reassureUIThread, so they are meant to run on the UI thread of the given
 * display.
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.Preconditions;

import de.mitalio.updater.application.main.ui.Display;
import de.mitalio.updater.application.main.ui.ThemeFactory;
import de.mitalio.updater.application.main.ui.view.BusyIndicatorWidget;
import de.mitalio.updater.utils.ui.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class SwingBusyIndicatorWidgetImpl extends AbstractSwingWidget<BusyIndicatorWidget.Presenter> implements
BusyIndicatorWidget {

  /**
   * Serial version uid for the current class.
   */
  private static final long serialVersionUID = -2972028426442946430L;

  /**
   * Constant for the size property of a border.
   */
  private static final int BORDER_WIDTH = 10;

  /**
   * Loaded per instance in the constructor rather than statically, and drawn on every repaint of
   * the animation panel.
   */
  private final ImageIcon   loadingIcon;

  private JTextPane         textPane         = new JTextPane();

  /**
   * These defaults stay shown until setCaption or setDescription replaces them.
   */
  private String            caption          = "Verarbeitung läuft";

  private String            description      = "Bitte haben Sie noch einen Moment Geduld.";

  public SwingBusyIndicatorWidgetImpl(Display display) {
    // checkNotNull returns its argument, so the null check runs before the superclass receives the
    // display.
    super(Preconditions.checkNotNull(display, "missing display"));
    reassureUIThread();
    loadingIcon = new ImageIcon(getClass().getResource("/icons/large_loader_bar.gif"));

    final JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setBorder(BorderFactory.createLineBorder(ThemeFactory.getInstance().getThemeManager()
        .getColor(ThemeManager.CHARLY_SILVER)));
    panel.setBackground(ThemeFactory.getInstance().getThemeManager().getColor(ThemeManager.MITALIO_WHITE));

    textPane.setContentType("text/html");
    textPane.setEditable(false);
    textPane.setBorder(BorderFactory.createEmptyBorder(0, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH));
    panel.add(textPane, BorderLayout.NORTH);

    add(panel, BorderLayout.NORTH);

    final JPanel loadingAnimationContainer = new JPanel(new BorderLayout());
    // Paints the icon's current frame centered in the panel. With the 64x64 panel and, for
    // example, a 48x16 image, the offsets are (64-48)/2 = 8 and (64-16)/2 = 24. Passing this as
    // the image observer makes the panel repaint as new GIF frames arrive, which animates it.
    final JPanel loadingAnimation = new JPanel() {

      @Override
      public void paint(Graphics g) {
        super.paintComponent(g);
        g.drawImage(loadingIcon.getImage(), (this.getWidth() - loadingIcon.getIconWidth()) / 2,
            (this.getHeight() - loadingIcon.getIconHeight()) / 2, loadingIcon.getIconWidth(),
            loadingIcon.getIconHeight(), this);
      }
    };
    loadingAnimation.setPreferredSize(new Dimension(64, 64));
    loadingAnimation.setBackground(ThemeFactory.getInstance().getThemeManager()
        .getColor(ThemeManager.MITALIO_WHITE));
    loadingAnimationContainer.add(loadingAnimation, BorderLayout.NORTH);
    loadingAnimationContainer.setBorder(BorderFactory.createEmptyBorder(0, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH));
    panel.add(loadingAnimationContainer, BorderLayout.CENTER);

    repaint();
    // Renders the default caption and description, so the pane is not empty before any setter is
    // called.
    updateContent();
  }

  private void updateContent() {
    // The caption becomes an h2 heading and the description a paragraph. Both are inserted as they
    // are, so any markup in them is rendered.
    textPane.setText("<html><style>body{font-family:helvetica; font-size:14pt;}</style><body>" + "<h2>" + caption
        + "</h2>" + "<p>" + description + "</p>" + "</body></html>");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCaption(String caption) {
    reassureUIThread();
    // A null caption throws NullPointerException before the field changes, so the previous text
    // stays displayed.
    this.caption = Preconditions.checkNotNull(caption, "missing caption");
    updateContent();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDescription(String description) {
    reassureUIThread();
    this.description = Preconditions.checkNotNull(description, "missing description");
    updateContent();
  }
}
