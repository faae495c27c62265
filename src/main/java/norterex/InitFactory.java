package norterex;

import org.jetbrains.annotations.NotNull;

/** Open or Initialize: a repository chosen in the Open dialog (a plain folder initialised after confirming) is added and opened (File menu's item). */
public final class InitFactory implements ActionFactory {
    private final RepositoryListView repositories;

    public InitFactory(@NotNull RepositoryListView repositories) {
        this.repositories = repositories;
    }

    @Override
    @NotNull
    public String getText() {
        return "Open or Initialize Repository...";
    }

    @Override
    @NotNull
    public Runnable create(@NotNull ActionContext context) {
        return repositories::openOrInitialize;
    }
}
