package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/** Rows (a table's content) that follow the selection of a repository's view; tells its listeners when they change. */
public interface RowSource {
    void addListener(@NotNull Consumer<RowSource> listener);

    boolean accepts(@NotNull GitFlowContext repository);

    void applyRow(@NotNull List selection);
}
