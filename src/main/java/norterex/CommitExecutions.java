package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CommitExecutions {
    /** @return {@code List<CommitId>}, where list.size() >= 1 */
    @NotNull List getCommits();

    @NotNull List getExecs();

    boolean isEdit();
}
