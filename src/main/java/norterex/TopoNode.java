package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A commit of a {@link RefWalker}, linked to the commits of the walk that have it as parent. */
public final class TopoNode {
    private final CommitId commitId;
    private final List<TopoNode> children = new ArrayList<>();

    TopoNode(@NotNull CommitId commitId) {
        this.commitId = commitId;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public List<TopoNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    void addChild(@NotNull TopoNode child) {
        children.add(child);
    }
}
