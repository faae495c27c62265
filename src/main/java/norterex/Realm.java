package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a remembered credential entry (accepted certificate, SSH key file) for one server realm
public interface Realm {
    String getRealm();

    // the settings node it was loaded from or saved to
    @Nullable
    SettingsNode getStore();

    void saveTo(@NotNull SettingsNode store);
}
