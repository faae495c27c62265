// Stands in for the svngitkit exception conversion: an engine VcsException as the program's GitException2.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ExceptionConverter {
    private ExceptionConverter() {
    }

    @NotNull
    public static GitException2 convert(@NotNull VcsException e) {
        return new GitException2(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
