package norterex;

import org.jetbrains.annotations.NotNull;

/** Tells whether a directory of a tree is the root of a nested repository, which a walk over the tree leaves out. */
public interface RootChecker {
    boolean isRoot(@NotNull DirNode directory);
}
