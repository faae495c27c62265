package norterex;

import org.jetbrains.annotations.NotNull;

/** The repository a main window shows, as its actions see it. */
public final class RepoFacade {
    // VM setting norterex.push.bindingAction: whether Set Push Target is on the menus (else it only backs the push drop-down)
    public static final boolean bindingActionVisible = Settings.getBoolean("push.bindingAction", true);

    @NotNull
    private final WorkingTreeState workingTreeState;

    public RepoFacade(@NotNull WorkingTreeState workingTreeState) {
        this.workingTreeState = workingTreeState;
    }

    /** How the Log shows the working tree and the Index. */
    @NotNull
    public WorkingTreeState getWorkingTreeState() {
        return workingTreeState;
    }
}
