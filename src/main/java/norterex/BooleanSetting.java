package norterex;

import org.jetbrains.annotations.NotNull;

// one boolean entry of a settings store, with its default
public final class BooleanSetting {

    private final String key;
    private final boolean def;
    private final SettingsStore store;

    public BooleanSetting(@NotNull String key, boolean def, @NotNull SettingsStore store) {
        this.key = key;
        this.def = def;
        this.store = store;
    }

    public boolean get() {
        return store.getBoolean(key, def);
    }

    public boolean isEnabled() {
        return get();
    }

    public void set(boolean value) {
        store.setBoolean(key, value);
    }
}
