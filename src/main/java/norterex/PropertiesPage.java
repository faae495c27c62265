/*
 * Edits the raw properties file as one text area: createPanel builds the area, load fills it from
 * the file, and store writes it back only when the text differs from what was last read or
 * written. createPanel must run first, because load and store use the text field it creates.
 * Success is reported through two one-element flag arrays, which store only ever sets to true.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

// the Low-level Properties page: the "key=value" lines of the properties file, which take effect at the next start
public final class PropertiesPage implements PreferencesPage {

    private final int width;
    private final UiContext uiContext;
    private Text text;
    /**
     * The text last read from or written to the file; store compares the edited text against it to
     * decide whether to write.
     */
    private String loaded = "";

    public PropertiesPage(int width, @NotNull UiContext uiContext) {
        this.width = width;
        this.uiContext = uiContext;
    }

    @Override
    public String getTitle() {
        return "Low-level Properties";
    }

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        Composite panel = LayoutUtil.createComposite(parent);
        panel.setLayout(new GridLayout(1, false));
        ControlFactory.createLabel("Properties (key=value, one a line) of " + Settings.getPropertiesFile()
                + ". Changes take effect after a restart.", null, width, panel);
        text = new Text(panel, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = width;
        data.heightHint = 200;
        text.setLayoutData(data);
        return panel;
    }

    @Override
    public void applyTheme(@NotNull PrefStore prefs) {
    }

    public void load(@NotNull UserSettings settings) {
        Path file = Settings.getPropertiesFile();
        try {
            // A missing file, or something other than a regular file in its place, shows as empty
            // text rather than as an error.
            loaded = Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
        }
        catch (IOException ex) {
            // After a failed read, loaded and the area are both empty, so store writes only if the
            // user typed something, and then replaces the file with that text.
            loaded = "";
            ExceptionDialogs.showException(new GitException2("The properties file " + file + " can't be read.", ex.getMessage()), true, uiContext);
        }
        text.setText(loaded);
    }

    // writes the file when its text changed: then a restart is required
    public void store(@NotNull UserSettings settings, @NotNull boolean[] restartRequired, @NotNull boolean[] changed) {
        String current = text.getText();
        if (current.equals(loaded)) {
            return;
        }
        Path file = Settings.getPropertiesFile();
        try {
            // Creates the settings directory on the first save; making the path absolute keeps
            // getParent from returning null for a bare file name.
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.write(file, current.getBytes(StandardCharsets.UTF_8));
            // Updated only after a successful write, so after a failed write the next store tries
            // again.
            loaded = current;
            restartRequired[0] = true;
            changed[0] = true;
        }
        catch (IOException ex) {
            ExceptionDialogs.showException(new GitException2("The properties file " + file + " can't be written.", ex.getMessage()), true, uiContext);
        }
    }
}
