/*
 * Push action that is shown and enabled only when the selected ref, or else the head branch, is a
 * remote branch that the repository's Gerrit resolver maps to a remote. perform repeats that
 * lookup and starts a GerritPushAction for the branch. scheduleGerritPush works in two stages.
 * Inside the git context it looks up the matching remote branch through a short-lived client
 * environment. It then returns a callback that opens a GerritPushDialog and passes it to a
 * GerritPushTask.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GerritPushPlugin extends AbstractAbortAction {

    private final PushTarget target;

    public GerritPushPlugin(@NotNull PushTarget target, @NotNull RepoEnvironment environment) {
        super(environment);
        this.target = target;
    }

    @Override
    public void configure(@NotNull ActionBase actionBase) {
        actionBase.setIcon(Icons.PUSH);
        actionBase.setText(Messages.getPushText());
        actionBase.setDescription(Messages.getPushDescription());
    }

    @Override
    public boolean isEnabled(@NotNull ActionEvent group) {
        // isEnabled and isVisible run the same check, so the action is never visible while
        // disabled.
        return this.resolveRemote(group.getGitFlowContext(),
                group.getSelection(true)) != null;
    }

    @Override
    public boolean isVisible(@NotNull ActionEvent group) {
        return this.resolveRemote(group.getGitFlowContext(), group.getSelection(true)) != null;
    }

    @Override
    public void perform(@NotNull ActionEvent actionExecutedEvent) {
        // Both lookups are expected to succeed, because the action is only enabled when
        // resolveRemote returned a branch.
        GitFlowContext flow =
                (GitFlowContext) Check.notNull(actionExecutedEvent.getGitFlowContext());
        BranchName branch =
                (BranchName) Check.notNull(this.resolveRemote(flow,
                        actionExecutedEvent.getSelection(true)));
        (new GerritPushAction(this,
                Collections.singleton(flow),
                this.environment, branch)).start();
    }

    @Nullable
    private BranchName resolveRemote(@Nullable GitFlowContext context,
                                     @NotNull RevisionSelection selection) {
        if (context == null) {
            return null;
        } else {
            RevisionRef it = selection.getRef();
            // An explicit ref selection wins; the head branch is used only when no ref is
            // selected.
            BranchName branch = it != null ? it.getBranch() :
                    context.getHeadBranch();
            // Local branches are rejected, and so is every remote branch when the repository has
            // no Gerrit resolver.
            if (branch != null && branch.isRemote()) {
                GerritRemoteResolver resolver = context.getGerritResolver();
                return resolver != null && resolver.resolveRemote(branch) != null ?
                        branch :
                        null;
            } else {
                return null;
            }
        }
    }

    private boolean scheduleGerritPush(@NotNull GitFlowContext selected,
                                       @NotNull BranchName name) {
        GerritRemoteResolver resolver = selected.getGerritResolver();
        if (resolver == null) {
            return false;
        } else {
            RefInfo remote = resolver.resolveRemote(name);
            if (remote == null) {
                return false;
            } else {
                AbortResultMarker gitContext = this.environment.getGitContext();
                gitContext.run((environmentFactory, raw, handler, uiContext) -> {
                    BranchName branch;
                    // The client environment is closed before the callback is built, so the dialog
                    // sees only the branch found here. If none is found, the original name is
                    // used.
                    try (RepoContext4 repository = ((ClientEnvironmentFactory)environmentFactory).createClientEnvironment(selected)) {
                        branch = RepoRefs.findRemoteBranch(name, repository);
                    }

                    return (param) -> {
                        GerritPushDialog dialog = new GerritPushDialog(branch != null ? branch : name,
                                remote, environment.getStore(), uiContext);
                        dialog.show(new GerritPushTask(this, dialog, name, selected, remote, uiContext));
                    };
                });
                // true only means the work was handed to the git context, not that a push
                // happened.
                return true;
            }
        }
    }
}
