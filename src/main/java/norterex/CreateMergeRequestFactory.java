/*
 * Offers Create Merge Request only in views with a selection model and only when GitLab accounts
 * are configured. The returned task runs a single-repository operation that resolves the
 * checked-out local branch and its upstream merge config, then loads the GitLab project through an
 * API session. It then returns a UI step that opens the title and description dialog and, on OK,
 * runs MergeRequestMergeTask with the branch as source. Failures on the way are thrown as
 * GitException2 with a message and a hint.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Create Merge Request: a GitLab merge request from the current branch into its upstream's branch (MergeRequestMergeTask). */
public final class CreateMergeRequestFactory implements ActionFactory {
    @NotNull
    private final RepoEnvironment environment;
    @NotNull
    private final ConnectionSettings settings;

    public CreateMergeRequestFactory(@NotNull RepoEnvironment environment, @NotNull ConnectionSettings settings) {
        this.environment = environment;
        this.settings = settings;
    }

    @NotNull
    @Override
    public String getText() {
        return "Create Merge Request...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        // Returns null for other views or when no GitLab account exists, so no operation is
        // queued.
        if (!(context instanceof SelectionModel) || settings.getGitLabAccounts().isEmpty()) {
            return null;
        }
        // One label is shared by the background operation and by the merge executor that runs
        // later.
        final ActionLabel label = new ActionLabel("Create Merge Request");
        return () -> environment.getGitContext().run(new SingleRepoOperation(context.getRepoRef()) {
            @Override
            @Nullable
            protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 git, @NotNull GitCommand2 command,
                                                  @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                RepoConfig config = git.getRepoConfig();
                BranchName branch = GitFlowContext.create(git.getPath(), config).getHeadBranch();
                // A detached head (null branch) or a non-local head stops here, before any project
                // is loaded.
                if (branch == null || !branch.isLocal()) {
                    throw new GitException2("No branch is checked out.", "Check out the branch to create the merge request for.");
                }
                // The upstream is read from the branch's "merge" config entry. Its raw value, for
                // example refs/heads/main, is turned into the target branch through BranchName.of.
                String merge = config.getRepository().getConfig().getString("branch", branch.getName(), "merge");
                if (merge == null) {
                    throw new GitException2("Branch '" + branch.getName() + "' has no upstream branch.", "Set the upstream branch to the merge request's target.");
                }
                ApiSession session = new ApiSession(git.getRepoKey(), RepoRefs.load(config));
                MergeRequestBatch batch = MergeRequestQueries.loadProjects(session, settings, false, null);
                // A null batch is reported as no GitLab account for this repository.
                if (batch == null) {
                    throw new GitException2("No GitLab account is configured for this repository.", "You can configure your GitLab account in the Preferences.");
                }
                // Only the first repository of the batch is used as the target project.
                Repository project = (Repository) MergeRequestBatch.getRepositories(batch).get(0);
                MergeTarget target = new MergeTarget(new GitLabContext.Target(project, BranchName.of(merge).getName()));
                // The dialog and the merge task run in the returned UI step, after the repository
                // part has finished, using the UI context that step receives.
                return ui -> {
                    Dialog dialog = new Dialog(branch, target, ui);
                    if (dialog.open() == Dialog.OK) {
                        new MergeRequestMergeTask(new MergeSession(settings), new MergeRequestContext(target, dialog.title, dialog.description, null),
                                                  new MergeExecutor(session, environment.getGitContext(), label, ui), branch).execute();
                    }
                };
            }
        }, label);
    }

    /**
     * Asks for the request's title and description. The factory reads its fields only after open
     * returns OK.
     */
    private static final class Dialog extends BaseDialog {
        private final BranchName source;
        private Text titleText;
        private Text descriptionText;
        private String title;
        private String description;

        Dialog(@NotNull BranchName source, @NotNull MergeTarget target, @NotNull UiContext ui) {
            super(DEFAULT_SHELL_STYLE | SWT.RESIZE, "sgGitLabCreateMergeRequest", "Create Merge Request",
                  "Create a merge request on GitLab from branch '" + source.getName() + "' into '" + target.getSourceBranch().getName()
                  + "' of " + target.getRepository().getDisplayName() + ".", ui);
            this.source = source;
            getOkButton().setText("Create");
        }

        @Override
        @NotNull
        protected Control createControl(@NotNull Composite parent) {
            Composite panel = new Composite(parent, SWT.NONE);
            panel.setLayout(new GridLayout(2, false));
            new Label(panel, SWT.NONE).setText("Title:");
            titleText = new Text(panel, SWT.BORDER | SWT.SINGLE);
            titleText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            titleText.setText(source.getName());
            new Label(panel, SWT.NONE).setText("Description:");
            descriptionText = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
            // The hints give the description box a starting size of 400 by 100 while it still
            // grows with the dialog.
            data.widthHint = 400;
            data.heightHint = 100;
            descriptionText.setLayoutData(data);
            // Create is disabled while the trimmed title is empty, for example only spaces. The
            // check runs on edits only.
            titleText.addModifyListener(e -> getOkButton().setEnabled(!titleText.getText().trim().isEmpty()));
            return panel;
        }

        @Override
        protected void okPressed() {
            title = titleText.getText().trim();
            description = descriptionText.getText();
        }
    }
}
