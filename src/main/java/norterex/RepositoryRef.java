package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A repository of the list whose folder is scanned for nested repositories and submodules, with those found so far. */
public final class RepositoryRef {
    private final @NotNull Path root;
    private final List<FoundRepository> nested = new ArrayList<>();

    public RepositoryRef(@NotNull Path root) {
        this.root = root;
    }

    public @NotNull Path getRoot() {
        return root;
    }

    public synchronized @NotNull List<FoundRepository> getNested() {
        return new ArrayList<>(nested);
    }

    /** Adds a found repository unless one with the same real path is known already; returns whether it was added. */
    public synchronized boolean addNested(@NotNull FoundRepository repository) {
        for (FoundRepository known : nested) {
            if (known.getRealPath().equals(repository.getRealPath())) {
                return false;
            }
        }
        return nested.add(repository);
    }
}
