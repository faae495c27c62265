/*
 * Builds a small hg repository in a temporary directory and checks that HgJournal, backed by a
 * MemoryJournalStore, reports the roots of the repository's draft commits. Each test calls refresh
 * and then polls getEntries through await, because the result arrives asynchronously. The expected
 * roots are read back from hg itself with a roots(draft()) revset. The second test breaks the
 * repository's requirements file and drives the SWT event loop until a dialog titled Refreshing
 * shows the hg error.
 */
package norterex;

import static norterex.HgJobsTest.hg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** G10.25: the Journal of an hg repository: its unpublished roots (store/phaseroots). */
class JournalTest {
    @TempDir
    Path tmp;
    final MemoryJournalStore store = new MemoryJournalStore();
    /**
     * The requirement callback does nothing and the UiContext has no shell; the store is a field
     * so tests can read what the journal wrote into it.
     */
    final HgJournal journal = new HgJournal(store, (requirement, ui) -> {}, new UiContext(null), new TaskRunner());

    /**
     * Three commits of a.txt, then revision 0 is made public, so phases read draft, draft, public,
     * newest first, and revision 1 is the only draft root.
     */
    Path repository() throws Exception {
        final Path r = tmp.resolve("r");
        hg(tmp, "init", "r");
        for (int c = 0; c < 3; c++) {
            Files.writeString(r.resolve("a.txt"), "" + c);
            hg(r, "commit", "-A", "-m", "c");
        }
        hg(r, "phase", "--public", "-r", "0");
        return r;
    }

    static List<CommitId> draftRoots(Path r) throws Exception {
        return hg(r, "log", "-r", "roots(draft())", "-T", "{node}\\n").lines().map(CommitId::new).toList();
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so a timeout
     * fails showing the last actual value.
     */
    static void await(Supplier<Object> actual, Object expected) throws Exception {
        for (int i = 0; i < 100 && !Objects.equals(actual.get(), expected); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, actual.get());
    }

    @Test
    void refreshRecomputesTheEntries() throws Exception {
        final Path r = repository();
        assertEquals("draft draft public ", hg(r, "log", "-T", "{phase} "));
        journal.refresh(r, false, null);
        await(() -> journal.getEntries(r), draftRoots(r));
        hg(r, "phase", "--public", "-r", "1");
        journal.refresh(r, false, null);
        await(() -> journal.getEntries(r), draftRoots(r));
        await(() -> store.getPage(r), "1 phase");
    }

    @Test
    void brokenStoreReportsTheError() throws Exception {
        final Path r = repository();
        journal.refresh(r, false, null);
        await(() -> journal.getEntries(r) != null, true);
        // An unknown requirement makes hg refuse the repository, so the next refresh fails.
        Files.writeString(r.resolve(".hg/requires"), "unknown-feature\n");
        journal.refresh(r, true, null);
        final Display display = Display.getDefault();
        final List<String> shown = new ArrayList<>();
        for (int i = 0; i < 500 && shown.isEmpty(); i++) { // a timer reads and closes the dialog
            display.timerExec(50, () -> Arrays.stream(display.getShells()).filter(s -> "Refreshing".equals(s.getText())).forEach(s -> {
                Arrays.stream(s.getChildren()).filter(c -> c instanceof Label).forEach(c -> shown.add(((Label) c).getText()));
                s.close();
            }));
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        final String text = String.join("", shown);
        assertTrue(text.startsWith("hg log failed") && text.contains("unknown-feature"), text);
        // After the failure the entries are expected to be cleared to null.
        await(() -> journal.getEntries(r), null);
    }
}
