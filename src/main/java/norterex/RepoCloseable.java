package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Further values kept per repository under a key, while the program runs. */
public interface RepoCloseable {
    @Nullable
    SettingValue getRepoValue(@NotNull RepoKey repoKey, @NotNull SettingKey settingKey);

    void setRepoValue(@NotNull RepoKey repoKey, @NotNull SettingKey settingKey, @Nullable SettingValue settingValue);
}
