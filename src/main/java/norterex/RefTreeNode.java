package norterex;

import org.jetbrains.annotations.NotNull;

/** A ref shown in the Log's Branches sidebar. */
public interface RefTreeNode {
    @NotNull
    String getName();
}
