package norterex;

import org.jetbrains.annotations.NotNull;

/** Offered when tags were left out of the Branches view (branches.tagLimit): shows them all. */
public final class ShowAllTagsAction implements NoticeAction {
    @NotNull
    private final BranchOverviewBuilder builder;

    public ShowAllTagsAction(@NotNull BranchOverviewBuilder builder) {
        this.builder = builder;
    }

    @NotNull
    @Override
    public String getLabel() {
        return "Show All Tags";
    }

    @Override
    public void run() {
        builder.refLimitIgnored = true;
        builder.refresh();
    }
}
