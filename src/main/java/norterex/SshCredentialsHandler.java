package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Supplies what an SSH connection of a started process asks for (a password or key passphrase). */
public interface SshCredentialsHandler {

    /** The answer to the SSH prompt (e.g. "git@host's password:"), asking the user if a UI is there; null if cancelled. */
    @Nullable
    String getSecret(@NotNull String prompt, @Nullable UiContext uiContext);
}
