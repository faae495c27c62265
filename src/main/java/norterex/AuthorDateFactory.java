package norterex;

import org.jetbrains.annotations.NotNull;

/** Set Author Date: the selected commits get the entered author date. */
public final class AuthorDateFactory extends DatesFactory {

    public AuthorDateFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Set Author Date...", true, false);
    }
}
