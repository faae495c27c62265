/*
 * Tests two start-up services against temporary files and a live SWT display: AcceleratorConfig
 * loading and rewriting accelerators.yml, and MemoryMonitor opening a "High memory usage" shell
 * once used heap stays high. The memory test fills the heap itself and shortens the check interval
 * through a system property before it starts the monitor. It then polls the display's shells
 * through waitForNotice, which also pumps SWT events so the notice shell can be created.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.AcceleratorMap;
import norterex.ActionId;
import norterex.ConfigSource;
import norterex.KeyStroke;
import norterex.NotificationCenter;
import norterex.RepoLocator;
import norterex.TaskRunner;
import norterex.UiContext;

/** The memory watchdog and the key bindings the start sets up. */
class StartupServicesTest {

    @Test
    void keyBindingsAreReadAndOldWindowSectionsMovedToGlobal(@TempDir Path dir) throws Exception {
        // The file has two window sections plus global; after loading, all three bindings must be
        // reachable from the global map alone, so the window sections are folded into it.
        Files.writeString(dir.resolve("accelerators.yml"), "logGit:\n  - action: refresh\n    keyStroke: ctrl+R\n"
                + "workingTree:\n  - action: commit\n    keyStroke: ctrl+shift+K\nglobal:\n  - action: push\n    keyStroke: F9\n");
        final AcceleratorMap keys = AcceleratorConfig.create(dir, new ConfigSource(RepoLocator.create(null)), Set.of()).getGlobalAccelerators();
        assertEquals(KeyStroke.parse("ctrl+R"), keys.get(ActionId.of("refresh")));
        assertEquals(KeyStroke.parse("ctrl+shift+K"), keys.get(ActionId.of("commit")));
        assertEquals(KeyStroke.parse("F9"), keys.get(ActionId.of("push")));
        // Loading rewrites the file, and neither old section name may remain in what was saved.
        final String saved = Files.readString(dir.resolve("accelerators.yml"));
        assertFalse(saved.contains("logGit") || saved.contains("workingTree"), saved);
        // A second load of the rewritten file must give the same bindings, so the move is stable
        // across restarts.
        assertEquals(keys.getAll(), AcceleratorConfig.create(dir, new ConfigSource(RepoLocator.create(null)), Set.of()).getGlobalAccelerators().getAll());
        final String unreadable = saved + "oops\n"; // a file that can't be read is kept, not overwritten with the defaults
        Files.writeString(dir.resolve("accelerators.yml"), unreadable);
        // The result is ignored; only the file contents after this load are checked.
        AcceleratorConfig.create(dir, new ConfigSource(RepoLocator.create(null)), Set.of());
        assertEquals(unreadable, Files.readString(dir.resolve("accelerators.yml")));
    }

    @Test
    void highMemoryNoticeAfterFiveHighReadings() throws Exception {
        // Set before start so the monitor picks it up; the 4-second wait below expects fewer than
        // five readings in that time.
        System.setProperty("gc.highMemoryUsageCheckInterval", "1000");
        final Display display = Display.getDefault();
        final List<long[]> held = new ArrayList<>();
        final Runtime runtime = Runtime.getRuntime();
        // Each array is 4 << 20 longs, 4194304 × 8 bytes = 32 MiB, added until used heap reaches
        // three quarters of the maximum; the list keeps them reachable so the GC can't free them.
        while (runtime.totalMemory() - runtime.freeMemory() < runtime.maxMemory() * 0.75) {
            held.add(new long[4 << 20]);
        }
        try {
            MemoryMonitor.start(new NotificationCenter(new UiContext(null)), new TaskRunner());
            assertEquals(null, waitForNotice(display, 4000), "no notice before the fifth high reading");
            assertNotNull(waitForNotice(display, 60000));
        }
        finally {
            // Dropping the arrays lets the heap fall before other tests in the same JVM run.
            held.clear();
            // the notices of every watchdog running in this JVM
            for (Shell notice = waitForNotice(display, 500); notice != null; notice = waitForNotice(display, 500)) {
                notice.dispose();
            }
        }
    }

    /**
     * Polls until the deadline for a shell titled "High memory usage" and returns it, or null on
     * timeout; readAndDispatch runs a pending SWT event and the loop sleeps 20 ms only when none
     * was waiting, so the notice can open on this thread.
     */
    private static Shell waitForNotice(Display display, long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            final Shell notice = Arrays.stream(display.getShells()).filter(s -> "High memory usage".equals(s.getText())).findFirst().orElse(null);
            if (notice != null) {
                return notice;
            }
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        return null;
    }
}
