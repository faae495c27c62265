package norterex;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/** Chooses the rows a filtered Git Log shows and links each to its nearest shown ancestors. */
public interface NodeMatcher {
    /** The shown nodes (made by the merger) in display order. */
    @NotNull
    List<GraphNode2> match(@NotNull Predicate<GraphNode2> test, @NotNull CancelFlag cancel) throws AuthException;
}
