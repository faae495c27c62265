package norterex;

import org.jetbrains.annotations.NotNull;

/** A revision that git commands accept as an argument: a branch or other ref name, or a commit. */
public interface Branch {

    @NotNull
    String getName();
}
