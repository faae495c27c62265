package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Loads a {@link CommitNet} from one repository, with the extra commits of a Log. */
public final class CommitNetProvider {
    @NotNull
    private final CommitNet net;
    @NotNull
    private final NodeSource source;
    @NotNull
    private final LogSources sources;

    CommitNetProvider(@NotNull CommitNet net, @NotNull NodeSource source, @NotNull LogSources sources) {
        this.net = net;
        this.source = source;
        this.sources = sources;
    }

    /** Reads every commit reachable from the refs of {@code graph}, the Log's extra commits and {@code starts}. */
    public void load(@NotNull CommitGraph2 graph, @NotNull Set<CommitId> starts, @NotNull CancelFlag cancel) throws GitException2 {
        Set<CommitId> extra = new LinkedHashSet<>(sources.getIds());
        extra.addAll(starts);
        try (Provider provider = new Provider(source.get())) {
            net.load(graph, extra, provider, source, cancel);
        }
    }
}
