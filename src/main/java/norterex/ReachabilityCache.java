/*
 * Answers whether one commit node reaches another by walking a chain of single predecessors, and
 * memoizes each answer. The walk reports false when it passes the target's lane, finds no
 * predecessors, or meets a merge.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Caches answers to whether one commit node reaches another one.
 */
class ReachabilityCache {
    /**
     * Maps a ConfirmActionPair of the two nodes to the Boolean answer; false answers are stored
     * too, so a repeated query skips the walk.
     */
    private final Map cache;

    ReachabilityCache() {
        this.cache = new HashMap();
    }

    /**
     * Follows the first predecessors of {@code ancestor} while their lane does not exceed the lane of
     * {@code next}, stopping at merges. Results are cached.
     */
    public boolean isAncestor(final @NotNull CommitNode ancestor, final @NotNull CommitNode next) {
        // Identical nodes answer true at once and are never cached.
        if (ancestor == next) {
            return true;
        } else {
            final ConfirmActionPair pair = new ConfirmActionPair(ancestor, next);
            Boolean cached_result = (Boolean)this.cache.get(pair);

            if (cached_result != null) {
                return cached_result;
            } else {
                List reached = new ArrayList();
                reached.add(ancestor);

                List predecessors;
                // The lane test runs before each step: with ancestor on lane 2 and next on lane 1
                // the loop never runs, so the answer is false.
                for(CommitNode reached_node = ancestor; reached_node.getLane() <= next.getLane(); reached_node = (CommitNode)predecessors.get(0)) {
                    predecessors = reached_node.getPredecessors();
                    if (predecessors.isEmpty()) {
                        break;
                    }

                    if (predecessors.contains(next)) {
                        cached_result = Boolean.TRUE;
                        break;
                    }

                    // Two or more predecessors without next among them end the walk as false.
                    if (predecessors.size() >= 2) {
                        break;
                    }
                }

                if(cached_result == null) {
                    cached_result = Boolean.FALSE;
                }

                this.cache.put(pair, cached_result);
                return cached_result;
            }
        }
    }
}
