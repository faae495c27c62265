package norterex;

import org.jetbrains.annotations.Nullable;

/** What a loaded Log is to show: the anchor to display (scroll to and select) and the commit it was taken at. */
public final class AnchorRequest {
    @Nullable
    private final CommitAnchor anchorToDisplay;
    @Nullable
    private final CommitId anchorCommit;

    public AnchorRequest(@Nullable CommitAnchor anchorToDisplay, @Nullable CommitId anchorCommit) {
        this.anchorToDisplay = anchorToDisplay;
        this.anchorCommit = anchorCommit;
    }

    @Nullable
    public CommitAnchor getAnchorToDisplay() {
        return anchorToDisplay;
    }

    @Nullable
    public CommitId getAnchorCommit() {
        return anchorCommit;
    }
}
