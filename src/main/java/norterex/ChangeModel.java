package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The changed files of a repository window, in groups. */
public interface ChangeModel {
    @NotNull
    List<ChangeGroup> getChanges();
}
