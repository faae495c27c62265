package norterex;

import org.jetbrains.annotations.NotNull;

/** A ref of a repository, known by its full name (`refs/heads/main`). */
public interface RefName extends Branch {
    @NotNull
    String getFullName();
}
