package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the repositories view knows of a repository beyond its snapshot: being cloned, local changes, commits ahead/behind. */
public final class RepoViewState {
    private volatile boolean cloning;
    private volatile boolean dirty;
    private volatile int ahead;
    private volatile int behind;

    public void update(boolean cloning, boolean dirty, int ahead, int behind) {
        this.cloning = cloning;
        this.dirty = dirty;
        this.ahead = ahead;
        this.behind = behind;
    }

    public boolean isCloning() {
        return cloning;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isBehind() {
        return behind > 0;
    }

    public int getAhead() {
        return ahead;
    }

    public int getBehind() {
        return behind;
    }

    /** The states by repository. */
    public static final class Store {
        private final Map<Path, RepoViewState> states = new ConcurrentHashMap<>();

        /** The state of the repository; with {@code create} a new one when it has none yet, else null. */
        @Nullable
        public RepoViewState get(@Nullable RepoKey key, boolean create) {
            return key != null ? get(key.getPath(), create) : null;
        }

        @Nullable
        public RepoViewState get(@NotNull Path path, boolean create) {
            return create ? states.computeIfAbsent(path, p -> new RepoViewState()) : states.get(path);
        }
    }
}
