package norterex;

import org.jetbrains.annotations.NotNull;

/** Turns the SVN–Git engine's failures into the program's. */
final class GitExceptions {
    private GitExceptions() {
    }

    @NotNull
    static GitException2 convert(@NotNull VcsException e) {
        return e.getCause() instanceof GitException2 ? (GitException2) e.getCause() : new GitException2(e.getMessage(), e);
    }
}
