package norterex;

import org.jetbrains.annotations.NotNull;

/** A group of the Log's Branches sidebar ("Local Branches", "Tags", a remote, ...). */
public interface GroupNode {
    @NotNull
    String getName();
}
