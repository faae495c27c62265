/*
 * Tests error reporting and crash-log upload against the vendor object, which is created before
 * each test, stopped after it, and whose received requests are read back by URL path. The first
 * test shows that sendReport fails without report settings. With the settings from StartupChecks,
 * it posts the details and a logged throwable to /api/bugstat/app. The second test plants an
 * hs_err log in the folder of the JVM's -XX:ErrorFile option and lets AssertionHandler collect it.
 * It answers the handler's dialog with Send by timer and compares the uploaded bytes with the zip
 * left on disk.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.management.ManagementFactory;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.StartupChecks;

class ServicesTest {
    @TempDir
    Path tmp;
    VendorStandIn vendor;

    @BeforeEach
    void start() throws Exception {
        vendor = new VendorStandIn();
        vendor.useFor();
    }

    @AfterEach
    void stop() {
        vendor.stop();
        // ErrorReporter is a shared singleton; clearing its settings makes the next test start
        // without them, as the first assertion of the report test requires.
        ErrorReporter.getInstance().setReportSettings(null);
        Arrays.stream(Display.getDefault().getShells()).forEach(Shell::dispose);
    }

    // the report of an internal error (after "Yes" in its dialog) carries the details and the log to bug.trace.url
    @Test
    void internalErrorIsReportedWithTheLog() {
        assertFalse(ErrorReporter.getInstance().sendReport("nowhere to send"));
        useStartupReportSettings();
        ErrorReporter.getInstance().logThrowable(new IllegalStateException("broken state"));
        assertTrue(ErrorReporter.getInstance().sendReport("java.lang.AssertionError: checked"));
        final String body = vendor.getRequests("/api/bugstat/app").get(0).text();
        // The body is form-encoded and the details field is bounded by &details= and a following
        // &, so the encoded text is searched as is.
        assertTrue(body.contains("&details=" + URLEncoder.encode("java.lang.AssertionError: checked", StandardCharsets.UTF_8) + "&"), body);
        assertTrue(body.contains(URLEncoder.encode("IllegalStateException: broken state", StandardCharsets.UTF_8)), body);
        assertTrue(body.startsWith("run=" + ErrorReporter.getRunInfo()), body);
    }

    // an hs_err log in the -XX:ErrorFile= folder is zipped with header.txt and the log; "Send" uploads the zip to crash.trace.url
    @Test
    void crashLogIsZippedWithItsHeaderAndSent() throws Exception {
        // The JVM must have been started with -XX:ErrorFile=, else orElseThrow fails the test;
        // only the parent folder of that path is used.
        final String arg = ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-XX:ErrorFile=")).findFirst().orElseThrow();
        final Path dir = Files.createDirectories(Paths.get(arg.substring("-XX:ErrorFile=".length())).getParent());
        // The content mirrors a JVM fatal error log: an out-of-memory header and a Command Line
        // naming the AppController main class.
        Files.writeString(dir.resolve("hs_err_pid4242.log"), "# There is insufficient memory for the Java Runtime Environment to continue.\nCommand Line: com.miratra.norterex.AppController\n");
        Files.createDirectories(dir.resolve("logs"));
        Files.writeString(dir.resolve("logs/log.txt.0"), "last words\n");
        // Build number 7 is what header.txt must begin with below, as build=7.
        final AssertionHandler handler = AssertionHandler.create("NorteRex", "1.0", 7, name -> null, null, null, new TaskRunner(), false);
        useStartupReportSettings();
        final Display display = Display.getDefault();
        final List<String> pressed = new ArrayList<>();
        // The Send timer is armed first, so it is already polling when the collection shows its
        // dialog.
        pressSend(display, pressed);
        handler.scheduleCrashLogCollection(LoggerFactory.getLogger("test"), new UiContext(null));
        final long end = System.currentTimeMillis() + 10000;
        // Pumps events for up to 10 seconds until the upload arrives; a timeout surfaces as failed
        // assertions after the loop.
        while (vendor.getRequests("/api/crashtrace/app").isEmpty() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        assertEquals(List.of("Send"), pressed);
        assertFalse(Files.exists(dir.resolve("hs_err_pid4242.log")));
        final Path zip = Files.list(dir).filter(p -> p.getFileName().toString().endsWith(".zip")).findFirst().orElseThrow();
        try (ZipFile file = new ZipFile(zip.toFile())) {
            assertTrue(new String(file.getInputStream(file.getEntry("header.txt")).readAllBytes()).startsWith("build=7\n"));
            assertEquals("last words\n", new String(file.getInputStream(file.getEntry("log.txt.0")).readAllBytes()));
            assertNotNull(file.getEntry("hs_err_pid4242.log"));
        }
        assertArrayEquals(Files.readAllBytes(zip), vendor.getRequests("/api/crashtrace/app").get(0).body);
        // The zip lives in the ErrorFile folder taken from the JVM option, not in the temp folder,
        // so it is deleted here.
        Files.delete(zip);
    }

    private void useStartupReportSettings() {
        final ViewSettings settings = new ViewSettings(tmp.resolve("settings.properties"));
        ErrorReporter.getInstance().setReportSettings(new StartupChecks(new HintState(settings), new NotificationCenter(new UiContext(null)),
                new CommandSettings(new SettingsStore(settings)), new TaskRunner(), new ProviderState()).getErrorReportSettings());
    }

    private static void pressSend(Display display, List<String> pressed) {
        // Every 200 ms scans only the direct children of each shell's top-level composites for a
        // Send button, re-arming itself until one is pressed.
        display.timerExec(200, () -> {
            for (Shell shell : display.getShells()) {
                for (Control c : shell.getChildren()) {
                    if (c instanceof Composite) {
                        for (Control b : ((Composite) c).getChildren()) {
                            if (b instanceof Button && ((Button) b).getText().equals("Send")) {
                                pressed.add("Send");
                                b.notifyListeners(SWT.Selection, new Event());
                                return;
                            }
                        }
                    }
                }
            }
            pressSend(display, pressed);
        });
    }
}
