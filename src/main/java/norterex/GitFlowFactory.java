/*
 * Entry points either build a UI action for the current selection or a repository job for the
 * three static operations (configure, start, finish). create returns null whenever the selection's
 * Git-Flow state rules the action out; otherwise it hands a job to run, which queues it on the
 * window's git context under the action's text. Each job passes its Work lambda through job, which
 * gives it a fresh GitFlowForwarder and turns IOException into GitException2. The refresh
 * notification is sent whether or not the work fails. finish keeps a fixed order: fetch, then the
 * merges and tags inside runGitFlowOperation, then the branch deletion.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git-Flow on the window's repository through {@link GitFlowConfig} and {@link GitFlowForwarder}: configure (`[gitflow "branch"]`,
 * `[gitflow "prefix"]`, develop made from the current branch), start a feature, release or hotfix (`git checkout -b <prefix><x> <base>`)
 * and finish the current one (`git merge --no-ff` into its targets, a version tag for releases and hotfixes, `git branch -d`).
 */
public final class GitFlowFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;
    /** "feature", "release" or "hotfix"; null: configure */
    @Nullable
    private final String kind;
    /**
     * Chooses finish over start; it has no effect when kind is null.
     */
    private final boolean finish;

    public GitFlowFactory(@NotNull RepoEnvironment environment, @Nullable String kind, boolean finish) {
        this.environment = environment;
        this.kind = kind;
        this.finish = finish;
    }

    @NotNull
    @Override
    public String getText() {
        // For example, kind "release" with finish false gives "Start Release...", the ellipsis
        // marking the name dialog that follows; kind must not be empty or charAt(0) throws.
        return kind == null ? "Configure Git-Flow" : (finish ? "Finish " : "Start ") + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + (finish ? "" : "...");
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        final RepoRef repo = context.getRepoRef();
        // Git-Flow state is read only from a SelectionModel; any other context leaves state null
        // and disables the action.
        final GitFlowContext state = context instanceof SelectionModel model ? model.getContext(false) : null;
        if (repo == null || state == null) {
            return null;
        }
        final GitFlowConfig config = state.getGitFlowConfig();
        final RepoKey key = new RepoKey(repo.getPath());
        if (kind == null) {
            // Configure is offered only while no config exists and a branch is checked out; the
            // job checks the current branch again when it runs.
            return config == null && state.getHeadBranch() != null ? () -> run(configure(key)) : null;
        }
        if (config == null) {
            return null;
        }
        if (finish) {
            final BranchName head = state.getHeadBranch();
            // Finish is offered only when HEAD's name starts with the kind's prefix, e.g.
            // "release/1.2" under "release/"; the file history is passed as the stash handler.
            return head != null && head.getName().startsWith(prefix(config, kind)) ? () -> run(finish(key, kind, head, environment.getFileHistory(), environment.getUiContext())) : null;
        }
        // The name typed in the dialog arrives as newName and becomes the part after the prefix.
        return () -> new RenameDialogBase(environment.getUiContext(), "sgGitFlowStart", "Name", "", getText(), "Enter the name of the new " + kind + ".") {
            @Override
            protected void applyRename(@NotNull String newName, @NotNull String oldName) {
                GitFlowFactory.this.run(start(key, kind, newName));
            }
        }.open();
    }

    private void run(@NotNull SingleRepoOperation job) {
        environment.getGitContext().run(job, new ActionLabel(getText()));
    }

    /** Stores the default Git-Flow configuration with the current branch as master; creates develop there if missing. */
    @NotNull
    static SingleRepoOperation configure(@NotNull RepoKey repo) {
        return job(repo, (env, ops, listener, monitor, result) -> {
            // Whatever branch is current when the job runs becomes master, not necessarily the one
            // seen when the action was offered.
            final BranchName master = env.getRepoConfig().getCurrentBranch();
            if (master == null) {
                throw new GitException2("Git-Flow needs a checked-out branch.");
            }
            GitFlowConfig.saveConfig(GitFlowConfig.createConfig("develop", master.getName(), "feature/", "release/", "hotfix/", "support/", "", "origin"),
                                     env.getRepoConfig(), env.getRenameSupport());
            // develop is created from master without checking it out, and only when
            // refs/heads/develop is missing, so an existing develop is kept.
            if (env.getRepoConfig().getRepository().exactRef("refs/heads/develop") == null) {
                ops.createBranch(BranchName.of("develop"), master, false, monitor);
            }
        });
    }

    @NotNull
    static SingleRepoOperation start(@NotNull RepoKey repo, @NotNull String kind, @NotNull String name) {
        return job(repo, (env, ops, listener, monitor, result) -> {
            final GitFlowConfig config = GitFlowConfig.requireConfig(env.getRepoConfig(), env.getRenameSupport());
            // Hotfixes start from master and all other kinds from develop; the new branch is
            // checked out. For example, feature "login" with prefix "feature/" gives
            // "feature/login".
            ops.createBranch(BranchName.of(prefix(config, kind) + name), kind.equals("hotfix") ? config.getMasterRef() : config.getDevelopRef(), true, monitor);
        });
    }

    @NotNull
    static SingleRepoOperation finish(@NotNull RepoKey repo, @NotNull String kind, @NotNull BranchName branch) {
        // Uses StashSettings as the stash handler and a UiContext with no window.
        return finish(repo, kind, branch, StashSettings::new, new UiContext(null));
    }

    /** Fetches from the Git-Flow remote first; local changes in the way are stashed (asked, or commands.stash.auto) and restored after. */
    @NotNull
    static SingleRepoOperation finish(@NotNull RepoKey repo, @NotNull String kind, @NotNull BranchName branch, @NotNull ErrorHandler stash, @NotNull UiContext ui) {
        return job(repo, (env, ops, listener, monitor, result) -> {
            final GitFlowConfig config = GitFlowConfig.requireConfig(env.getRepoConfig(), env.getRenameSupport());
            // The fetch is skipped without error when the configured remote is not among the
            // repository's remotes.
            if (env.getRepoConfig().getRepository().getRemoteNames().contains(config.getRemote().getName())) {
                ops.fetch(config.getRemote().getName(), null, monitor, result);
            }
            // Requires branch to start with the kind's prefix: "release/1.2" with prefix
            // "release/" leaves "1.2", which names the version tag.
            final String name = branch.getName().substring(prefix(config, kind).length());
            ops.runGitFlowOperation((m, r) -> {
            // A feature merges into develop only; releases and hotfixes merge into master first,
            // then develop, so master gets the tag before develop is merged.
            for (BranchName target : kind.equals("feature") ? List.of(config.getDevelopRef()) : List.of(config.getMasterRef(), config.getDevelopRef())) {
                ops.checkout(new BranchHandle() {
                    @NotNull
                    @Override
                    public String getName() {
                        return target.getName();
                    }

                    @NotNull
                    @Override
                    public BranchName getBranch() {
                        return target;
                    }
                }, monitor, result);
                // fastForward false and commit true give a --no-ff merge commit with this message.
                ops.mergeBranch(branch, "Merge branch '" + branch.getName() + "' into " + target.getName(), false, true, listener, monitor, result);
                if (!kind.equals("feature") && target.equals(config.getMasterRef())) {
                    // With the default empty tag prefix, release "1.2" is tagged "1.2" with
                    // message "Version 1.2" on master after its merge.
                    ops.tagRevision(config.getVersionTagPrefix() + name, target, false, "Version " + name, monitor);
                }
            }
            }, "Finish " + kind, true, monitor, result, stash, ui);
            // Runs only after runGitFlowOperation returns without an exception, so a failed merge
            // leaves the branch in place.
            ops.deleteBranch(branch, monitor);
        });
    }

    @NotNull
    private static String prefix(@NotNull GitFlowConfig config, @NotNull String kind) {
        // Any kind other than "feature" or "release" gets the hotfix prefix.
        return kind.equals("feature") ? config.getFeaturePrefix() : kind.equals("release") ? config.getReleasePrefix() : config.getHotfixPrefix();
    }

    private interface Work {
        void run(@NotNull RepoContext4 env, @NotNull GitFlowForwarder ops, @NotNull CommandListener2 listener, @NotNull ProgressMonitor3 monitor,
                 @NotNull CommandResult result) throws GitException2, java.io.IOException;
    }

    @NotNull
    private static SingleRepoOperation job(@NotNull RepoKey repo, @NotNull Work work) {
        return new SingleRepoOperation(repo) {
            @Nullable
            @Override
            protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 env, @NotNull GitCommand2 command, @NotNull CommandListener2 listener,
                                                  @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                try {
                    work.run(env, new GitFlowForwarder(env), listener, command.getMonitor(), result);
                }
                catch (java.io.IOException e) {
                    throw new GitException2(e);
                }
                finally {
                    // Sent in finally, so the view is refreshed even after a failed or partly done
                    // operation.
                    listener.notifyChanged(path, TreeNode.FULL, true);
                }
                // Returning null means the job queues no follow-up task on the UI thread.
                return null;
            }
        };
    }
}
