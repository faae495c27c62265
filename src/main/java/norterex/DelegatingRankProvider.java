package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A rank provider that passes on to the provider it wraps what it doesn't decide itself. */
public abstract class DelegatingRankProvider<T> implements RankProvider<T> {
    private final @NotNull RankProvider<T> inner;

    protected DelegatingRankProvider(@NotNull RankProvider<T> inner) {
        this.inner = inner;
    }

    @Override
    public @Nullable Integer rankOf(T node) {
        return inner.rankOf(node);
    }

    @Override
    public @Nullable Integer rankOfGroup(T group) {
        return inner.rankOfGroup(group);
    }

    @Override
    public boolean isSupported() {
        return inner.isSupported();
    }
}
