package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Supplies the user name and password for an HTTP(S) URL that a started process (hg, git) connects to. */
public interface HttpCredentialsHandler {

    /** {user, password}, asking the user if {@code mayPrompt} and a UI is there; null if there are none or the user cancelled. */
    @Nullable
    String[] getCredentials(@NotNull String url, boolean mayPrompt, @Nullable UiContext uiContext);

    /** The credentials for {@code url} were rejected by the server: forget them. */
    void invalidateCredentials(@NotNull String url);
}
