package norterex;

import org.jetbrains.annotations.NotNull;

/** How long reading a repository's snapshot took, by part (the refs, ...), to spot slow repositories. */
public final class RepoStatistics {
    private final Phase refsRead;

    public RepoStatistics(long refsReadMillis) {
        this.refsRead = new Phase(refsReadMillis);
    }

    @NotNull
    public Phase getRefsRead() {
        return refsRead;
    }

    /** One part of the reading. */
    public static final class Phase {
        private final long duration;

        Phase(long duration) {
            this.duration = duration;
        }

        /** In milliseconds. */
        public long getDuration() {
            return duration;
        }
    }
}
