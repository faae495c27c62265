package norterex;

import org.jetbrains.annotations.NotNull;

/** Clone: asks for the URL and folder (the Repositories view's File > Clone), clones, then adds and opens the clone. */
public final class CloneFactory implements ActionFactory {
    private final RepositoryListView repositories;

    public CloneFactory(@NotNull RepositoryListView repositories) {
        this.repositories = repositories;
    }

    @Override
    @NotNull
    public String getText() {
        return "Clone...";
    }

    @Override
    @NotNull
    public Runnable create(@NotNull ActionContext context) {
        return repositories::cloneRepository;
    }
}
