package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows in the commit dialog where the new commit will be pushed: the branch and its remote.
 */
public final class PushInfoPanel {

    @Nullable
    private final RefInfo remote;
    @NotNull
    private final BranchSelectionModel branches;
    @NotNull
    private final PushConfirmations confirmations;

    public PushInfoPanel(@Nullable RefInfo remote, @NotNull BranchSelectionModel branches, @NotNull PushConfirmations confirmations) {
        this.remote = remote;
        this.branches = branches;
        this.confirmations = confirmations;
    }

    @NotNull
    public String getText() {
        BranchName branch = branches.getSelected();
        String name = branch != null ? branch.getName() : "HEAD";
        return remote != null ? "'" + name + "' will be pushed to '" + remote + "'." : "'" + name + "' has no remote to push to.";
    }

    boolean canPush() {
        return remote != null && branches.getSelected() != null;
    }

    /** Commit &amp; Push: pushes the branch to the remote once the push is confirmed (see {@link PushFactory#pushConfirmed}). */
    void push(@NotNull RepoEnvironment environment, @NotNull RepoKey repository) {
        PushFactory.pushConfirmed(environment, confirmations, repository, remote.getName(), branches.getSelected());
    }

    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(getText());
        return label;
    }
}
