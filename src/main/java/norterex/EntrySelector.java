package norterex;

import java.util.Collection;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/** Picks the paths a refresh has to look at first (e.g. those of a model's entries that changed), from the Index and from the attributes. */
public interface EntrySelector {
    @NotNull
    Collection<Range> selectFromIndex(@NotNull IndexTree index);

    @NotNull
    Collection<Range> selectFromAttributes(@NotNull IndexTree attributes, @NotNull Repository repository);
}
