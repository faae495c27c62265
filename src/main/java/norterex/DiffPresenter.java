package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** Shows the diff of files of a group of changes. */
public interface DiffPresenter {
    void show(@NotNull ChangeGroup group, @NotNull Collection<FileLocation> locations);
}
