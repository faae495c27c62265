/*
 * Checks that the refresh settings page writes its controls back: with the first checkbox cleared,
 * the second control is disabled, and the saved settings read rename detection off while untracked
 * rename and background refresh stay on.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefreshPageTest {
    @TempDir
    Path tmp;

    @Test
    void refreshPageStoresItsOptions() {
        final Shell shell = new Shell(Display.getDefault());
        final RefreshPage page = new RefreshPage();
        final Composite panel = (Composite) page.createPanel(shell);
        page.loadSettings(commands());
        final Button detect = (Button) panel.getChildren()[0];
        detect.setSelection(false);
        // setSelection fires no SWT event, so Selection is sent by hand to run the page's
        // listener.
        detect.notifyListeners(SWT.Selection, new Event());
        assertFalse(panel.getChildren()[1].isEnabled());
        page.saveSettings(commands());
        shell.dispose();
        assertTrue(!commands().getRenameDetect() && commands().getUntrackedRename() && commands().getRefreshInBackground());
    }

    private CommandSettings commands() {
        // Each call builds new objects over the same tmp/settings folder, so the final assertion
        // reads back what saveSettings stored.
        return new CommandSettings(new SettingsStore(new ViewSettings(tmp.resolve("settings"))));
    }
}
