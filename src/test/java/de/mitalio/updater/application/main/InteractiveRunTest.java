package de.mitalio.updater.application.main;

import static de.mitalio.updater.application.main.Screen.button;
import static de.mitalio.updater.application.main.Screen.click;
import static de.mitalio.updater.application.main.Screen.find;
import static de.mitalio.updater.application.main.Screen.ui;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InteractiveRunTest {

    @TempDir
    Path dir;

    private Thread start(final ExampleRun run) {
        final Thread thread = new Thread(run::start);
        thread.start();
        return thread;
    }

    /** Reads the showing document; an affirm document lets the user go on only after its box is ticked. */
    private static void document(final boolean affirm, final String next) throws Exception {
        if (affirm) {
            final JCheckBox box = find(JCheckBox.class, c -> c.getText().contains("Lizenzbedingungen"));
            button(next, false);
            ui(() -> {
                box.doClick();
                return null;
            });
        }
        click(next);
    }

    @Test
    void userLeadsTheRunToASuccessfulSummary() throws Exception {
        final ExampleRun run = new ExampleRun(dir, null);
        final Thread thread = start(run);

        find(JTextComponent.class, t -> t.getText().contains("Willkommen zur Aktualisierung der Demo-Suite."));
        click("Weiter");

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

        final boolean affirmFirst = find(JEditorPane.class,
                p -> p.getText().contains("Neuerungen") || p.getText().contains("Lizenzbedingungen")).getText().contains("Lizenz");
        document(affirmFirst, "Weiter");
        find(JEditorPane.class, p -> p.getText().contains(affirmFirst ? "Neuerungen" : "Lizenzbedingungen"));
        document(!affirmFirst, "Start");
        find(JTextComponent.class, t -> t.getText().contains("Der Beispiel-Job hat den Gru"));
        click("OK");
        find(JTable.class, t -> t.getRowCount() == 2);
        click("Weiter");
        click("OK");
        thread.join();

        assertFalse(run.manager.hasFailed(), "errors: " + run.errors);
        assertTrue(run.read("meta/properties4jobs.properties").contains("job.customer = 54321"));
    }
}
