package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A repository of the list whose folder is scanned for nested repositories and submodules, with those found so far. */
public final class RepositoryRef {
    private final @NotNull Path root;
    private final List<FoundRepository> nested = new ArrayList<>();
    private final @Nullable ChangeNotifier listener;

    public RepositoryRef(@NotNull Path root) {
        this(root, null);
    }

    /** {@code listener} is told after each repository added. */
    public RepositoryRef(@NotNull Path root, @Nullable ChangeNotifier listener) {
        this.root = root;
        this.listener = listener;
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
        nested.add(repository);
        if (listener != null) {
            listener.notifyChanged();
        }
        return true;
    }
}
