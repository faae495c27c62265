package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The repositories tree: told when a model changed, and drops the entries of removed repositories. */
public interface TreeListener {
    @NotNull
    Collection getEntries();

    void removeEntries(@NotNull Set entries);

    void modelChanged(@NotNull RepoModel model);
}
