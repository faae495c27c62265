/*
 * Checks the Preferences dialog end to end. A timer polls for the dialog, then gathers its page
 * titles, ticks the usage-statistics box, opens Hosting's Add dialog and presses OK, all while the
 * dialog runs. The test relies on the menu call returning only after Preferences closes, so the
 * assertions run afterwards on the values gathered. Settings go to a temporary folder through the
 * norterex.settings system property.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesTest {
    @AfterEach
    void close() {
        // Cleared so that later tests do not write into this test's temporary folder.
        System.clearProperty("norterex.settings");
        Arrays.stream(Display.getDefault().getShells()).forEach(Shell::dispose);
    }

    // Edit > Preferences opens every page; ticking "Send usage statistics" on the Privacy page and OK store it
    @Test
    void preferencesFromTheEditMenuStoreTheChangedPrivacyPage(@TempDir Path settings) throws Exception {
        System.setProperty("norterex.settings", settings.toString());
        final Display display = AppController.start();
        final List<String> titles = new ArrayList<>();
        final List<Boolean> addParents = new ArrayList<>();
        // Retries every 100 ms until the dialog exists, because it opens only once the Edit menu
        // item is fired below.
        display.timerExec(500, new Runnable() {
            public void run() {
                final Shell dialog = Arrays.stream(display.getShells()).filter(s -> "Preferences".equals(s.getText())).findFirst().orElse(null);
                if (dialog == null) {
                    display.timerExec(100, this);
                    return;
                }
                // Titles of the top-level pages and their direct children; 19 are expected in all.
                for (TreeItem item : find(dialog, Tree.class).get(0).getItems()) {
                    titles.add(item.getText());
                    Arrays.stream(item.getItems()).forEach(child -> titles.add(child.getText()));
                }
                final List<Button> buttons = find(dialog, Button.class);
                final Button usage = buttons.stream().filter(b -> b.getText().replace("&", "").equals("Send usage statistics")).findFirst().orElseThrow();
                usage.setSelection(true);
                // setSelection alone sends no event, so the listener that records the change is
                // called directly.
                usage.notifyListeners(SWT.Selection, null);
                // G11.16: Hosting's Add... opens its dialog as a child of Preferences
                display.timerExec(300, () -> Arrays.stream(display.getShells()).filter(s -> "Add Hosting Provider".equals(s.getText())).forEach(s -> {
                    addParents.add(s.getParent() == dialog);
                    s.dispose();
                }));
                buttons.stream().filter(b -> b.getText().equals("&Add...")).findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
                // OK stores the settings and closes Preferences, which lets the Edit menu call
                // return.
                buttons.stream().filter(b -> b.getText().equals("OK")).findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
            }
        });
        final MenuItem edit = Arrays.stream(display.getShells()[0].getMenuBar().getItems()).filter(i -> i.getText().equals("&Edit")).findFirst().orElseThrow();
        edit.getMenu().getItem(0).notifyListeners(SWT.Selection, null);
        assertEquals(19, titles.size(), titles.toString());
        assertEquals(List.of(true), addParents);
        assertTrue(titles.containsAll(List.of("Executables", "Proxy", "Privacy", "Low-level Properties")), titles.toString());
        // The ticked box reached settings.properties in the temporary folder.
        assertTrue(Files.readString(settings.resolve("settings.properties")).contains("privacy.sendUsageStats=true"));
    }

    /**
     * Returns the control itself and all its descendants of the type, depth first.
     */
    private static <T> List<T> find(Control control, Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            Arrays.stream(((Composite) control).getChildren()).forEach(c -> found.addAll(find(c, type)));
        }
        return found;
    }
}
