/*
 * Task that runs the hg command-line tool to create a Mercurial repository in the given folder,
 * then selects that folder on the open-repository page. A failed start or a non-zero exit shows an
 * error dialog and leaves the selection unchanged.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Initialises a new Mercurial repository ("hg init") in the folder chosen in the open-repository dialog, then opens it. */
final class InitMercurialHandler extends AbstractTask {

    private final OpenRepositoryPage page;
    private final Path dir;

    InitMercurialHandler(@NotNull OpenRepositoryPage page, @NotNull Path dir) {
        this.page = page;
        this.dir = dir;
    }

    @Override
    protected void execute() {
        String error;
        try {
            // Standard error is merged into standard output, so one stream carries every message
            // the tool prints.
            Process process = new ProcessBuilder("hg", "init", dir.toString()).redirectErrorStream(true).start();
            String output;
            try (InputStream in = process.getInputStream()) {
                // All output is read to its end before waitFor, so the child can't stall on a full
                // pipe; the text becomes the error only when the exit code is non-zero.
                output = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            error = process.waitFor() == 0 ? null : output;
        }
        catch (IOException e) {
            error = e.getMessage();
        }
        catch (InterruptedException e) {
            // An interrupted wait restores the thread's interrupt flag and ends the task with no
            // dialog and no selection.
            Thread.currentThread().interrupt();
            return;
        }
        if (error != null) {
            MessageBox.showError("sgOpenRepositoryInitFailed", DialogTexts.openRepositoryTitle(),
                                 "Can't initialize a Mercurial repository in '" + dir + "'", error, false, null);
            return;
        }
        page.setSelection(dir, false, false);
    }
}
