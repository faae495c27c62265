package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;

/** A git config file that can be re-read and written back (JGit's {@link StoredConfig}). */
public final class ConfigStore2 extends ReadableConfig {

    private final StoredConfig store;

    public ConfigStore2(@NotNull StoredConfig store) {
        super(store);
        this.store = store;
    }

    @NotNull
    public static String describe(@NotNull ConfigStore2 config) {
        return config.store instanceof FileBasedConfig ? ((FileBasedConfig) config.store).getFile().toString() : "git config";
    }

    /** Re-reads the file. */
    public void load() {
        try {
            store.load();
        }
        catch (IOException | ConfigInvalidException e) {
            throw new ConfigException("Cannot read " + describe(this) + ": " + e.getMessage(), e);
        }
    }

    /** Starts a change: re-reads the file so that the change applies to its current content. */
    public void beginEdit() {
        load();
    }

    /** Sets {@code key} ("section.name" or "section.subsection.name"; a bare name is one of the program's own "norterex" settings). */
    public void setValue(@NotNull String key, @NotNull String value) {
        int first = key.indexOf('.');
        int last = key.lastIndexOf('.');
        if (first < 0) {
            setString("norterex", null, key, value);
        } else {
            setString(key.substring(0, first), first < last ? key.substring(first + 1, last) : null, key.substring(last + 1), value);
        }
    }

    public void save() {
        try {
            store.save();
        }
        catch (IOException e) {
            throw new ConfigException("Cannot write " + describe(this) + ": " + e.getMessage(), e);
        }
    }
}
