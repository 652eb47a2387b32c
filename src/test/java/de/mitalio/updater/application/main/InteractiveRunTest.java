/*
 * Drives the updater's Swing interface end to end on the example repository. Each test starts an
 * ExampleRun on a background thread, because start returns only when the run ends. Meanwhile the
 * test thread waits for components with find and operates them through the Screen helpers. Checks
 * at the end cover the run thread, its failure or abort state and the files it wrote.
 */
package de.mitalio.updater.application.main;

import static de.mitalio.updater.application.main.Screen.button;
import static de.mitalio.updater.application.main.Screen.click;
import static de.mitalio.updater.application.main.Screen.clickLater;
import static de.mitalio.updater.application.main.Screen.find;
import static de.mitalio.updater.application.main.Screen.ui;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InteractiveRunTest {

    @TempDir
    Path dir;

    @BeforeEach
    void leaveOutEarlierWindows() {
        Screen.ignoreExistingWindows();
    }

    /**
     * Callers join the returned thread to wait for the run's end.
     */
    private Thread start(final ExampleRun run) {
        final Thread thread = new Thread(run::start);
        thread.start();
        return thread;
    }

    /** Reads the showing document; an affirm document lets the user go on only after its box is ticked. */
    private static void document(final boolean affirm, final String next) throws Exception {
        if (affirm) {
            // The box is found by its label. Until it is ticked, the next button is expected
            // disabled.
            final JCheckBox box = find(JCheckBox.class, c -> c.getText().contains("Lizenzbedingungen"));
            button(next, false);
            // Component changes go through ui. The lambdas return null because ui takes a function
            // with a result.
            ui(() -> {
                box.doClick();
                return null;
            });
        }
        click(next);
    }

    private static boolean icon(final JLabel label, final String name) {
        // Matches by the end of the icon description: one ending in dialog-error.png marks the
        // error dialog.
        return label.getIcon() instanceof ImageIcon && ((ImageIcon) label.getIcon()).getDescription().endsWith(name);
    }

    @Test
    void userLeadsTheRunToASuccessfulSummary() throws Exception {
        final ExampleRun run = new ExampleRun(dir, null);
        final Thread thread = start(run);

        find(JTextComponent.class, t -> t.getText().contains("Willkommen zur Aktualisierung der Demo-Suite."));
        click("Weiter");

        // Choosing the second suite keeps Weiter disabled and choosing the first enables it; the
        // test checks both states.
        final JComboBox<?> suites = find(JComboBox.class, c -> c.getItemCount() == 2);
        ui(() -> {
            suites.setSelectedIndex(1);
            return null;
        });
        button("Weiter", false);
        ui(() -> {
            suites.setSelectedIndex(0);
            return null;
        });
        click("Weiter");
        find(JTextComponent.class, t -> t.getText().contains("Aktualisiert die Demo-Installation."));
        click("Weiter");

        // abc is refused and 54321 accepted. That number must later appear in
        // properties4jobs.properties.
        final JTextField customer = find(JTextField.class, t -> true);
        ui(() -> {
            customer.setText("abc");
            return null;
        });
        button("Weiter", false);
        ui(() -> {
            customer.setText("54321");
            return null;
        });
        click("Weiter");

        final AbstractButton browser = find(AbstractButton.class, b -> "Dokument im Browser \u00f6ffnen".equals(b.getToolTipText()));
        // Clicked through invokeLater, so the test thread is free to wait for the error dialog
        // that follows and dismiss it.
        SwingUtilities.invokeLater(browser::doClick);
        find(JLabel.class, l -> icon(l, "dialog-error.png"));
        click("OK");

        // The two documents can appear in either order. The first one found decides which holds
        // the license box, and the other then ends with Start.
        final boolean affirmFirst = find(JEditorPane.class,
                p -> p.getText().contains("Neuerungen") || p.getText().contains("Lizenzbedingungen")).getText().contains("Lizenz");
        document(affirmFirst, "Weiter");
        find(JEditorPane.class, p -> p.getText().contains(affirmFirst ? "Neuerungen" : "Lizenzbedingungen"));
        document(!affirmFirst, "Start");
        // The advice message sent by the example job's run task, matched by the start of its text.
        find(JTextComponent.class, t -> t.getText().contains("Der Beispiel-Job hat den Gru"));
        click("OK");
        find(JTable.class, t -> t.getRowCount() == 2);
        click("Weiter");
        click("OK");
        // Waits at most 60 seconds; a thread still alive fails the test.
        thread.join(60000);
        assertFalse(thread.isAlive());

        assertFalse(run.manager.hasFailed(), "errors: " + run.errors);
        assertTrue(run.read("meta/properties4jobs.properties").contains("job.customer = 54321"));
    }

    /** A run that fails for want of data sources, ended by the user with a save of the logs to target. */
    private ExampleRun failedRunSavingLogsTo(final Path runDir, final Path target) throws Exception {
        // With no data source the run fails. A log file is written into meta so there is something
        // to save.
        final ExampleRun run = new ExampleRun(runDir, ExampleRun.settings("", "none"));
        Files.writeString(run.meta.resolve("charly-Updater.log"), "log");
        final Thread thread = start(run);
        find(JLabel.class, l -> icon(l, "dialog-error.png"));
        click("OK");
        clickLater("OK");
        clickLater("Speichern");
        final JFileChooser chooser = find(JFileChooser.class, c -> true);
        // The file is chosen and approved on the event thread, as a user would in the dialog.
        ui(() -> {
            chooser.setSelectedFile(target.toFile());
            chooser.approveSelection();
            return null;
        });
        return run;
    }

    @Test
    void failedRunSavesTheLogsWhereTheUserPicks() throws Exception {
        final Path target = dir.resolve("logs.zip");
        failedRunSavingLogsTo(dir.resolve("a"), target);
        // Polls every 200 ms for up to 30 seconds, because the archive is written on another
        // thread.
        final long end = System.currentTimeMillis() + 30000;
        while (!Files.exists(target) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        try (ZipFile zip = new ZipFile(target.toFile())) {
            // The log is stored as a top-level entry named by its file name.
            assertTrue(zip.getEntry("charly-Updater.log") != null);
        }

        // A target inside a missing directory makes saving fail. The test expects an option pane
        // carrying an IllegalStateException.
        failedRunSavingLogsTo(dir.resolve("b"), dir.resolve("missing/logs.zip"));
        find(JOptionPane.class, p -> p.getMessage() instanceof IllegalStateException);
    }

    @Test
    void aboutDialogOpensAndClosingTheWindowAbortsTheRun() throws Exception {
        final ExampleRun run = new ExampleRun(dir, null);
        final Thread thread = start(run);
        find(JTextComponent.class, t -> t.getText().contains("Willkommen zur Aktualisierung der Demo-Suite."));
        final JMenu menu = find(JMenu.class, m -> true);
        // The first menu item is fetched on the event thread and clicked through invokeLater. The
        // dialog is then recognized by the version in its text.
        final JMenuItem about = ui(() -> menu.getItem(0));
        SwingUtilities.invokeLater(about::doClick);
        find(JTextComponent.class, t -> t.getText().contains(Application.VERSION.toString()));

        // The main window is the ancestor of the enabled Weiter button. Dispatching WINDOW_CLOSING
        // acts as the user closing it, and the run must end aborted.
        final Window main = SwingUtilities.getWindowAncestor(button("Weiter", true));
        SwingUtilities.invokeLater(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)));
        thread.join(60000);
        assertFalse(thread.isAlive());
        assertTrue(run.manager.isAborted());
    }

    @Test
    void secondStartWhileLockedShowsThatTheUpdaterRuns() throws Exception {
        final Path tmp = Files.createDirectories(dir.resolve("tmp"));
        // The second JVM gets this directory as java.io.tmpdir, so this lock file is the one that
        // blocks it.
        final Path lock = Files.createFile(tmp.resolve("charly-Updater.lock"));
        final Process second = new ProcessBuilder(Application.determineJavaJarExecutionExecutable().toString(),
                "-Djava.io.tmpdir=" + tmp, "-cp", System.getProperty("java.class.path"), Application.class.getName(),
                "-meta", dir.resolve("meta").toString()).redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(second.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            // Every line before the error announcement must lack ReadSettingsStep, which shows the
            // process stopped before reading settings. readLine has no timeout.
            while ((line = out.readLine()) != null && !line.contains("display error message: title=charly-Updater l\u00e4uft bereits")) {
                assertFalse(line.contains("ReadSettingsStep"), line);
            }
            // A null line means output ended without the announcement.
            assertTrue(line != null);
        } finally {
            second.destroy();
        }
        // The refused start leaves the existing lock file in place.
        assertTrue(Files.exists(lock));
    }
}
