package norterex;

import org.jetbrains.annotations.NotNull;

/** Listens to repository change events; does nothing unless overridden. */
public abstract class RepoAdapter {
    public void onEvent(@NotNull RepoScope scope, boolean flag) {
    }
}
