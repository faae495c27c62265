/*
 * Runs once the commit dialog is confirmed. It records the message in the owner's message source,
 * then commits along one of two paths. If the dialog's file set stands for the whole repository
 * and no author is set, the owner's commit helper commits, and its callback refreshes all views
 * and then pushes when a push panel is present. Otherwise the user config is read from the
 * repository and checked by the commit helper, whose callback queues the nested job and the
 * optional push. The job then either stages and commits the index or commits only the listed
 * paths.
 */
package norterex;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user committed in the commit dialog: commits the files (their working-tree state; untracked ones are added
 * first) in the background and remembers the message.
 */
final class CommitDialogHandler extends AbstractTask {

    final CommitAction owner;
    final CommitDialog dialog;
    @Nullable
    final GitFlowContext session;
    @Nullable
    final String gitFlowMessage;

    CommitDialogHandler(@NotNull CommitAction owner, @NotNull CommitDialog dialog, @Nullable GitFlowContext session, @NotNull CommitContents transfer, @Nullable String gitFlowMessage) {
        this.owner = owner;
        this.dialog = dialog;
        this.session = session;
        this.gitFlowMessage = gitFlowMessage;
    }

    @Override
    protected void execute() {
        List<SelectionNode> files = dialog.getFiles().getFiles();
        // Without a session, the selection must not be empty, because its first file supplies the
        // repository that every later step uses.
        GitFlowContext repository = session != null ? session : files.get(0).getRepository();
        String message = dialog.getCommitMessage();
        // A pending git-flow message is consumed before the typed message is added to the recent
        // ones, so the two are kept apart in the message source.
        if (gitFlowMessage != null) {
            owner.messageSource.consumePendingMessage(repository, gitFlowMessage);
        }
        owner.messageSource.addRecentMessage(repository, message);
        // The push panel is read here so that both callbacks below use the same panel; a null
        // panel means no push is done.
        PushInfoPanel push = dialog.getPush();
        if (dialog.getFiles().isRepository() && dialog.getAuthor() == null) {
            owner.commitHelper.commit(repository.getRepoKey(), new CommitOptions(message), dialog.isAmend(), false, dialog.isSignOff(), dialog.isBypassHooks(),
                                      () -> {
                                          owner.environment.getRefresher().refreshAll();
                                          if (push != null) {
                                              push.push(owner.environment, repository.getRepoKey());
                                          }
                                      });
            // Returning here keeps the file-based job below from committing a second time.
            return;
        }
        UserConfig user;
        // The client environment is closed as soon as the user config has been read from its
        // repository configuration.
        try (RepoContext4 env = owner.environment.getEnvironment().createClientEnvironment(repository.getRepoKey())) {
            user = UserConfig.of(env.getRepoConfig().getConfig());
        }
        owner.commitHelper.checkUserConfig(user, owner.environment.getUiContext(), () -> {
            // The job gets wholeIndex false, so its file list decides between committing the index
            // and committing the listed paths.
            owner.environment.getGitContext().run(
                new CommitJob(repository, files, message, dialog.isAmend(), dialog.isSignOff(), dialog.isBypassHooks(), dialog.getAuthor(), false), new ActionLabel("Commit"));
            if (push != null) {
                push.push(owner.environment, repository.getRepoKey());
            }
        });
    }

    /** Commits files (or, for a merge or without files, the index) of one repository. */
    static final class CommitJob extends SingleRepoOperation {
        private final List<SelectionNode> files;
        private final String message;
        private final boolean amend;
        private final boolean signOff;
        private final boolean noVerify;
        @Nullable
        private final Credentials2 author;
        /**
         * When true, the index is committed as it stands and no files are staged first.
         */
        private final boolean wholeIndex;

        CommitJob(@NotNull GitFlowContext repository, @NotNull List<SelectionNode> files, @NotNull String message, boolean amend, boolean signOff, boolean noVerify,
                  @Nullable Credentials2 author, boolean wholeIndex) {
            super(repository.getRepoKey());
            this.files = files;
            this.message = message;
            this.amend = amend;
            this.signOff = signOff;
            this.noVerify = noVerify;
            this.author = author;
            this.wholeIndex = wholeIndex;
        }

        @Nullable
        @Override
        protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 env, @NotNull GitCommand2 task, @NotNull CommandListener2 listener,
                                              @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
            // Temporary files for the commands go under the JVM's temp directory.
            TempFileFactory tempFiles = new TempFileFactory(Paths.get(System.getProperty("java.io.tmpdir")));
            ProgressMonitor3 monitor = task.getMonitor();
            // A blank message such as "  \n" trims to empty and becomes null for the index commit;
            // commitFiles below gets "" instead.
            String text = message.trim().isEmpty() ? null : message;
            try {
                // The index path serves a whole-index commit, an empty selection or an explicit
                // author. For example, with author set and files [a, b], both are staged and then
                // committed, with the third argument true (not whole index) and the fourth false
                // (files given).
                if (wholeIndex || files.isEmpty() || author != null) {
                    if (!wholeIndex && !files.isEmpty()) {
                        stage(env, tempFiles, paths(files), monitor, result);
                    }
                    new CommitCommand2(env.getRepoKey(), env, tempFiles).commit(text, amend, !wholeIndex, files.isEmpty(), signOff, noVerify, author, monitor, result);
                } else {
                    // Only untracked files are staged on this path; commitFiles then takes the
                    // listed paths as they are in the working tree. For example, files [a
                    // modified, n untracked] stage [n], then commit [a, n].
                    List<Range> untracked = new ArrayList<>();
                    for (SelectionNode file : files) {
                        if (file.getObjectKind() == ObjectKind.UNTRACKED) {
                            untracked.add(file.getPath());
                        }
                    }
                    if (!untracked.isEmpty()) {
                        stage(env, tempFiles, untracked, monitor, result);
                    }
                    new CommitCommand2(env.getRepoKey(), env, tempFiles).commitFiles(paths(files), text != null ? text : "", amend, signOff, noVerify, monitor, result);
                }
                // The sign-off choice is stored only after a commit that did not throw.
                CommitFinisher.apply(env.getRepoConfig(), signOff);
            } finally {
                // Listeners hear that the repository changed even when staging or committing
                // fails.
                listener.notifyChanged(path, TreeNode.CHANGED, false);
            }
            return null;
        }

        private static void stage(@NotNull RepoContext4 env, @NotNull TempFileFactory tempFiles, @NotNull List<Range> paths, @NotNull ProgressMonitor3 monitor,
                                  @NotNull CommandResult result) throws GitException2 {
            // with force, the selected new (untracked) files are added too; without it git only updates tracked ones
            new StageCommand(env.getRepoKey(), env, env.getRepoConfig(), tempFiles).stageChanges(paths, true, true, monitor, result);
        }

        @NotNull
        private static List<Range> paths(@NotNull List<SelectionNode> files) {
            // The paths keep selection order and are returned read-only.
            List<Range> paths = new ArrayList<>();
            for (SelectionNode file : files) {
                paths.add(file.getPath());
            }
            return Collections.unmodifiableList(paths);
        }
    }
}
