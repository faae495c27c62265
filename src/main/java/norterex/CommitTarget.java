package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a commit is made of: a repository and the part of its working tree (the root for all of it).
 */
public abstract class CommitTarget {

    @NotNull
    public abstract GitFlowContext getRepository();

    @NotNull
    public abstract Range getScope();
}
