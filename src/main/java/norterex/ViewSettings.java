/*
 * Keeps string key-value pairs in a Properties table that is loaded once from a file at
 * construction and written back in full after every change. The typed getters and setters for
 * booleans and ints convert through the string accessors, so each setter call triggers a full
 * save. Reads and writes of the table are synchronized on the instance. If the file existed but
 * could not be read, later saves are skipped, so the unreadable file is not replaced by a partial
 * table.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the remembered state of views and dialogs (last paths, toggles, modes), kept in a properties file
public final class ViewSettings {

    private static final Logger LOG = LoggerFactory.getLogger(ViewSettings.class.getName());

    private final Path file;
    private final Properties values = new Properties();
    /**
     * Set only when an existing file failed to load and never cleared, so it disables saving for
     * the object's lifetime.
     */
    private boolean loadFailed;

    public ViewSettings(@NotNull Path file) {
        this.file = file;
        // A missing file is not an error: the table starts empty and the first save creates the
        // file.
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                values.load(in);
            }
            catch (IOException e) {
                LOG.warn("could not read " + file, e);
                loadFailed = true;
            }
        }
    }

    @Nullable
    public synchronized String getString(@NotNull String key, @Nullable String def) {
        return values.getProperty(key, def);
    }

    public synchronized void setString(@NotNull String key, @Nullable String value) {
        if (value == null) {
            values.remove(key);
        }
        else {
            values.setProperty(key, value);
        }
        save();
    }

    public void putString(@NotNull String key, @Nullable String value) {
        setString(key, value);
    }

    public boolean getBoolean(@NotNull String key, boolean def) {
        String value = getString(key, null);
        // Any stored text other than true (ignoring case) reads as false, not as def.
        return value != null ? Boolean.parseBoolean(value) : def;
    }

    public void setBoolean(@NotNull String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public void putBoolean(@NotNull String key, boolean value) {
        setBoolean(key, value);
    }

    public int getInt(@NotNull String key, int def) {
        try {
            String value = getString(key, null);
            // Surrounding whitespace is tolerated, while non-numeric or out-of-range text falls
            // back to def through the catch below.
            return value != null ? Integer.parseInt(value.trim()) : def;
        }
        catch (NumberFormatException e) {
            return def;
        }
    }

    public void setInt(@NotNull String key, int value) {
        setString(key, String.valueOf(value));
    }

    /** Where a view keeps its layout (e.g. a table's column widths): the settings under {@code key}. */
    @NotNull
    public SettingsNode getLayout(@NotNull String key) {
        return new SettingsNode(this, key);
    }

    private void save() {
        if (loadFailed) {
            LOG.warn("not overwriting " + file + " because it could not be read");
            return;
        }
        try {
            // Creates missing parent directories first, so the settings directory need not exist
            // yet.
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                values.store(out, null);
            }
        }
        catch (IOException e) {
            LOG.warn("could not write " + file, e);
        }
    }
}
