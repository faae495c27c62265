package norterex;

import org.jetbrains.annotations.Nullable;

/** Ranks the nodes of the Log graph for its layout; a lower rank is placed further left, {@code null} means unranked. */
public interface RankProvider<T> {
    @Nullable Integer rankOf(T node);

    @Nullable Integer rankOfGroup(T group);

    /** Whether the provider keeps the parents' order of the nodes it doesn't rank. */
    boolean isSupported();

    /** A provider that ranks no node and keeps no order: the start of a chain of providers. */
    static <T> RankProvider<T> create() {
        return new RankProvider<T>() {
            @Override
            public Integer rankOf(T node) {
                return null;
            }

            @Override
            public Integer rankOfGroup(T group) {
                return null;
            }

            @Override
            public boolean isSupported() {
                return false;
            }
        };
    }
}
