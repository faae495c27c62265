package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A ref row (HEAD, branch or tag) of the branches overview: the ref, its commit and its tracking state. */
public final class BranchNode {
    @NotNull
    private final RefKey key;
    @NotNull
    private final CommitInfo info;
    private final boolean head;
    private final boolean tracked;
    private final boolean start;
    @Nullable
    private final BranchResolution resolution;
    @Nullable
    private final GitFlowLabel gitFlowLabel;
    @Nullable
    private BranchName target;
    @Nullable
    private BranchTrack upstream;
    @Nullable
    private Integer ahead;
    @Nullable
    private Integer behind;
    private boolean marked;
    @Nullable
    private String message;

    /**
     * {@code target}: the ref a symbolic ref points to; {@code upstream}: its tracking relation;
     * {@code start}: whether it points at the start commit.
     */
    public BranchNode(@NotNull RefKey key, @NotNull CommitInfo info, @Nullable BranchName target, @Nullable AheadBehind aheadBehind,
                      @Nullable BranchTrack upstream, boolean head, boolean tracked, boolean start, @Nullable BranchResolution resolution,
                      @Nullable GitFlowLabel gitFlowLabel) {
        this.key = key;
        this.info = info;
        this.target = target;
        this.upstream = upstream;
        this.ahead = aheadBehind != null ? Integer.valueOf(aheadBehind.getAhead()) : null;
        this.behind = aheadBehind != null ? Integer.valueOf(aheadBehind.getBehind()) : null;
        this.head = head;
        this.tracked = tracked;
        this.start = start;
        this.resolution = resolution;
        this.gitFlowLabel = gitFlowLabel;
    }

    /** Whether {@code node} shows the same ref state as {@code other}, so that {@code other} can be kept. */
    public static boolean isSame(@NotNull BranchNode node, @Nullable BranchNode other) {
        return other != null && node.key.equals(other.key) && node.info.getId().equals(other.info.getId())
               && node.head == other.head && node.tracked == other.tracked && node.start == other.start
               && Objects.equals(node.target, other.target) && Objects.equals(node.upstream, other.upstream)
               && Objects.equals(node.ahead, other.ahead) && Objects.equals(node.behind, other.behind)
               && Objects.equals(node.resolution, other.resolution) && Objects.equals(node.gitFlowLabel, other.gitFlowLabel);
    }

    @NotNull
    public BranchName getBranchName() {
        return key.getBranchName();
    }

    @Nullable
    public BranchName getTarget() {
        return target;
    }

    public void setTarget(@Nullable BranchName target) {
        this.target = target;
    }

    @Nullable
    public BranchTrack getUpstream() {
        return upstream;
    }

    public void setUpstream(@Nullable BranchTrack upstream) {
        this.upstream = upstream;
    }

    /** Whether this is the checked-out branch. */
    public boolean isHead() {
        return head;
    }

    @Nullable
    public Integer getAhead() {
        return ahead;
    }

    @Nullable
    public Integer getBehind() {
        return behind;
    }

    public void setAheadBehind(@Nullable Integer ahead, @Nullable Integer behind) {
        this.ahead = ahead;
        this.behind = behind;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /** Sets the message of an annotated tag. */
    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
