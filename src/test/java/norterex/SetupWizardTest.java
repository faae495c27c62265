/*
 * Runs the setup wizard with a license page and answers it from timers, because wizard.open blocks
 * in its own event loop. step polls every 200 ms and presses accept, non-commercial and Finish. It
 * then waits for the confirmation checkbox to become enabled, ticks both confirmations and presses
 * Confirm. Afterwards the elapsed time must cover the ten-second countdown, the wizard must report
 * non-commercial use, and the license data must be empty.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SetupWizardTest {
    @AfterEach
    void close() {
        // Closes any shells a failed run left open.
        Arrays.stream(Display.getDefault().getShells()).forEach(Shell::dispose);
    }

    // accept, choose non-commercial use, Finish; the confirmation opens only after its countdown: no licence file, non-commercial
    @Test
    void nonCommercialUseIsConfirmedAfterTheCountdown() {
        final UiContext ui = new UiContext(null);
        final SetupWizard wizard = new SetupWizard("Setup", LicenseType.NONE, ui);
        wizard.addPage(new LicenseEditorPanel("license", "License", wizard, "https://www.vendor.example/help", ui, 400, new LicensePanelSpec(), null, enabled -> {}, null));
        final List<String> steps = new ArrayList<>();
        final long start = System.currentTimeMillis();
        step(Display.getDefault(), steps, start);
        final int result = wizard.open();
        assertEquals(List.of("Finish", "Confirm"), steps);
        assertEquals(OptionPage.OK, result);
        // The confirmation enables only after its countdown, so at least 10000 ms must have passed
        // since start.
        assertTrue(System.currentTimeMillis() - start >= 10000);
        assertTrue(wizard.isNonCommercial());
        assertArrayEquals(new byte[0], wizard.getLicenseData());
    }

    // the Finish and Confirm buttons open modal dialogs: the next step is scheduled before pressing them
    private static void step(Display display, List<String> steps, long start) {
        display.timerExec(200, () -> {
            final List<Button> buttons = new ArrayList<>();
            Arrays.stream(display.getShells()).forEach(shell -> find(shell, buttons));
            // After 30 seconds it records the visible button texts in steps, so the failing
            // assertion shows where the dialog stuck, and it disposes all shells so open returns.
            if (System.currentTimeMillis() - start > 30000) {
                steps.add(buttons.stream().map(Button::getText).toList().toString());
                Arrays.stream(display.getShells()).forEach(Shell::dispose);
            }
            else if (steps.isEmpty()) {
                steps.add("Finish");
                step(display, steps, start);
                press(buttons, "I accept the terms of the license agreement", true);
                press(buttons, "Non-commercial use only", true);
                press(buttons, "Finish", false);
            }
            else if (buttons.stream().anyMatch(b -> b.getText().replace("&", "").startsWith("I confirm solely") && b.isEnabled())) {
                steps.add("Confirm");
                press(buttons, "I confirm solely non-commercial use according to above conditions", true);
                press(buttons, "I can use NorteRex free of charge, but agree to always use the latest version", true);
                press(buttons, "Confirm", false);
            }
            else {
                step(display, steps, start);
            }
        });
    }

    private static void press(List<Button> buttons, String text, boolean select) {
        // Matches the exact text with mnemonic ampersands removed and fails with the label when no
        // undisposed button has it.
        final Button button = buttons.stream().filter(b -> !b.isDisposed() && b.getText().replace("&", "").equals(text)).findFirst().orElseThrow(() -> new AssertionError(text));
        if (select) {
            // notifyListeners only runs listeners and leaves the state unchanged, so checkboxes
            // are selected first.
            button.setSelection(true);
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    private static void find(Control control, List<Button> found) {
        // Collects every Button, checkboxes included, since SWT implements those as Button too.
        if (control instanceof Button) {
            found.add((Button) control);
        }
        else if (control instanceof Composite) {
            Arrays.stream(((Composite) control).getChildren()).forEach(c -> find(c, found));
        }
    }
}
