package norterex;

import org.jetbrains.annotations.NotNull;

// a key naming a text or setting ("executables.git"); the program has no translations, so its text is the key
public final class LocalizedString {

    private final String key;

    public LocalizedString(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
