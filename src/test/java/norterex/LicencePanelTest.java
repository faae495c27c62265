/*
 * Exercises the licence dialog and the first-start licence wizard on the default SWT Display, with
 * settings kept in a temporary directory. Both tests open modal UI, so the interactions are
 * scheduled beforehand with display.timerExec. These callbacks collect the texts of every Label
 * and Text found by walking all shells, and they press buttons by their label. The retry test
 * starts a VendorStandIn, calls useFor on it and polls for the refusal message through
 * awaitStatus. It then closes all shells so the dialog's open returns. close also runs after each
 * test so no window outlives it.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicencePanelTest {
    @TempDir
    Path root;

    @AfterEach
    void close() {
        Arrays.stream(Display.getDefault().getShells()).forEach(Shell::dispose);
    }

    // Help > License...: unlicensed details; Retry asks the licence server (the stand-in), which refuses; the licence stays none
    @Test
    void retryAsksTheServerWhichRefuses() throws Exception {
        // stop sits in finally so that a failed assertion still shuts the vendor down.
        final VendorStandIn vendor = new VendorStandIn();
        vendor.useFor();
        try {
            final ViewSettings settings = new ViewSettings(root.resolve("settings"));
            // The first line of this licence file, name=A, is the line the request check at the
            // end expects the server to receive.
            final Path file = Files.writeString(root.resolve("license.txt"), "name=A\nemail=a@b.example\nlicense=x\nsignature=y\n");
            settings.setString(LicenseDialog.FILE_KEY, file.toString());
            final LicenseManager licenses = new LicenseManager(new LicenseParser());
            // The executor starts a new thread for each task, and requestLicense passes straight
            // to LicenseManager.requestNewLicense; the other members return fixed values.
            final AppContext app = new AppContext() {
                public Path getLogDirectory() { return root; }
                public String getUpdateSource() { return ""; }
                public java.util.concurrent.Executor getExecutor() { return r -> new Thread(r).start(); }
                public String getServerName() { return "the license server"; }
                public void requestLicense(LicenseObserver o, byte[] l) { LicenseManager.requestNewLicense(o, l); }
                public ViewSettings getViewSettings() { return settings; }
                public CommandExecutor2 getGitCheck() { return CommandExecutor2.NOOP; }
                public PreferencesOpener getPreferences() { return (page, ui) -> {}; }
            };
            final Display display = Display.getDefault();
            final List<String> shown = new ArrayList<>();
            // Fires while open is blocking. It records the first screen's texts, presses Retry and
            // hands over to awaitStatus.
            display.timerExec(300, () -> {
                shown.addAll(texts());
                press("Retry");
                awaitStatus(display, shown, System.currentTimeMillis());
            });
            new LicenseDialog(app, licenses, new UiContext(null)).open();
            assertTrue(shown.contains("Unlicensed (free for non-commercial use)"), shown.toString());
            assertTrue(shown.contains("No new license file is available."), shown.toString());
            // Exactly one request reached /api/license/, and the first line of its body text is
            // name=A.
            assertEquals(List.of("name=A"), vendor.getRequests("/api/license/").stream().map(r -> r.text().lines().findFirst().get()).toList());
            assertEquals(LicenseType.NONE, licenses.getType());
        }
        finally {
            vendor.stop();
        }
    }

    // first start: the wizard, free use chosen and stored; the next start asks no more
    @Test
    void wizardOpensOnlyUntilAChoiceIsStored() {
        final ViewSettings settings = new ViewSettings(root.resolve("settings"));
        final LicenseManager licenses = new LicenseManager(new LicenseParser());
        final Display display = Display.getDefault();
        // Accepting the terms is a check box, so press sets its selection before notifying; Finish
        // then ends the wizard.
        display.timerExec(300, () -> {
            press("I accept the terms of the license agreement");
            press("Finish");
        });
        // true means the wizard was shown. The choice is then read back from a new ViewSettings on
        // the same directory, so it must have been stored where a fresh instance finds it.
        assertTrue(LicenseDialog.setupIfNoChoice(settings, licenses, new UiContext(null)));
        assertEquals("free", new ViewSettings(root.resolve("settings")).getString(LicenseDialog.CHOICE_KEY, null));
        final Runnable rescue = this::close; // a wizard shown again fails the test, not hangs it; else no later test's windows close
        display.timerExec(3000, rescue);
        final long start = System.currentTimeMillis();
        final boolean asked = LicenseDialog.setupIfNoChoice(settings, licenses, new UiContext(null));
        // -1 cancels the pending rescue timer so it cannot dispose a later test's windows.
        display.timerExec(-1, rescue);
        assertFalse(asked);
        // Two seconds is well under the three-second rescue, so a wizard that only the rescue
        // closed still fails here.
        assertTrue(System.currentTimeMillis() - start < 2000, "no wizard");
        assertEquals(LicenseType.NONE, licenses.getType());
    }

    /**
     * Reschedules itself every 200 ms until the refusal message appears or ten seconds have passed
     * since start. In either case it records the texts and closes all shells, which lets open
     * return.
     */
    private void awaitStatus(Display display, List<String> shown, long start) {
        display.timerExec(200, () -> {
            final List<String> now = texts();
            if (now.contains("No new license file is available.") || System.currentTimeMillis() - start > 10000) {
                shown.addAll(now);
                close();
            }
            else {
                awaitStatus(display, shown, start);
            }
        });
    }

    private static List<String> texts() {
        // Controls other than Label and Text contribute empty strings, so the list keeps one entry
        // per control.
        return controls().stream().map(c -> c instanceof Label ? ((Label) c).getText() : c instanceof Text ? ((Text) c).getText() : "").toList();
    }

    private static List<Control> controls() {
        final List<Control> all = new ArrayList<>();
        Arrays.stream(Display.getDefault().getShells()).forEach(s -> find(s, all));
        return all;
    }

    private static void press(String text) {
        // Mnemonic ampersands are stripped before comparing. A missing button throws
        // AssertionError carrying the wanted text.
        final Button button = (Button) controls().stream().filter(c -> c instanceof Button && ((Button) c).getText().replace("&", "").equals(text)).findFirst().orElseThrow(() -> new AssertionError(text));
        if ((button.getStyle() & SWT.CHECK) != 0) {
            button.setSelection(true);
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Depth-first walk, parent before children, covering each shell's whole tree.
     */
    private static void find(Control control, List<Control> found) {
        found.add(control);
        if (control instanceof Composite) {
            Arrays.stream(((Composite) control).getChildren()).forEach(c -> find(c, found));
        }
    }
}
