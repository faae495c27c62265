/*
 * Offers a review of the open GitHub pull request of the current branch, and shares its posting
 * steps and its pull request lookup with other actions. create returns null without a
 * SelectionModel or a GitHub account; otherwise askAndPost opens TextDialog. On OK, post runs a
 * single-repository Git operation that resolves the branch, the GitHub API and the pull request,
 * then submits a review or adds a comment. MergePullRequestFactory uses findOpen to locate the
 * pull request it merges.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Review Pull Request (PULL_REQUEST_REVIEW): approves, comments or requests changes on the open GitHub pull request of the current branch. */
public final class ReviewPullRequestAction implements ActionFactory {
    /**
     * The combo's selected index picks the event here, so this order must match the combo's items
     * Comment, Approve, Request Changes; for example, index 2 sends REQUEST_CHANGES.
     */
    static final String[] EVENTS = {"COMMENT", "APPROVE", "REQUEST_CHANGES"};

    @NotNull
    private final RepoEnvironment environment;
    @NotNull
    private final ConnectionSettings settings;

    public ReviewPullRequestAction(@NotNull RepoEnvironment environment, @NotNull ConnectionSettings settings) {
        this.environment = environment;
        this.settings = settings;
    }

    @NotNull
    @Override
    public String getText() {
        return "Review " + GitHubTerms.terms.getRequestTitle() + "...";
    }

    @Nullable
    @Override
    public Runnable create(@NotNull ActionContext context) {
        if (!(context instanceof SelectionModel) || settings.getGitHubAccounts().isEmpty()) {
            return null;
        }
        // context.getRepoRef() is evaluated inside the Runnable, so the repository is the one the
        // context refers to when the action runs; true asks for a review together with its kind.
        return () -> askAndPost(environment, settings, context.getRepoRef(), true);
    }

    /** Asks for the text (and, for a review, its kind), then posts it to the pull request of the repository's current branch. */
    static void askAndPost(@NotNull RepoEnvironment environment, @NotNull ConnectionSettings settings, @NotNull RepoKey repo, boolean review) {
        TextDialog dialog = new TextDialog(review, environment.getUiContext());
        dialog.open(new AbstractTask() {
            @Override
            protected void execute() {
                // The task reads dialog.event and dialog.text, which okPressed stored. For a
                // comment the event index is not used, and the null passed on makes post call
                // addComment.
                post(environment, settings, repo, review ? EVENTS[dialog.event] : null, dialog.text);
            }
        });
    }

    /** Posts a review ({@code event} set) or a comment to the open pull request whose head is the current branch. */
    static void post(@NotNull RepoEnvironment environment, @NotNull ConnectionSettings settings, @NotNull RepoKey repo, @Nullable String event, @NotNull String text) {
        // what names both the result text and the action label, for example "Review on pull
        // request #12" and "Review Pull Request".
        String what = event != null ? "Review" : "Comment";
        environment.getGitContext().run(new SingleRepoOperation(repo) {
            @Override
            @Nullable
            protected EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 context, @NotNull GitCommand2 command,
                                                  @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
                RepoConfig config = context.getRepoConfig();
                BranchName branch = GitFlowContext.create(context.getPath(), config).getHeadBranch();
                ApiSession session = new ApiSession(context.getRepoKey(), RepoRefs.load(config));
                PullRequestHandler handler = ApiClientFactory.createHandler(session, settings);
                if (branch == null || handler == null || handler.getRepositories().isEmpty()) {
                    throw new GitException2("No pull request found.", "Check out the branch of the pull request; its repository needs a GitHub account.");
                }
                GithubRepository repository = (GithubRepository) handler.getRepositories().get(0);
                GitHubApi api = (GitHubApi) ApiClientFactory.createApi(true, settings, session, repository, environment.getUiContext()).first;
                RemoteInfo info = api.getRemoteInfo();
                // When the remote info names a parent repository, the API switches to it, so the
                // pull requests listed and reviewed are the parent's, while findOpen still matches
                // the head repository against the fork's.
                if (info.getParent() != null) {
                    api = api.forRepository(info.getParent());
                }
                PullRequest pr = findOpen(api, repository, branch);
                // The result text is set before the review or comment is sent.
                result.setText(what + " on pull request #" + pr.getNumber());
                if (event != null) {
                    api.submitReview(pr, event, text);
                }
                else {
                    api.addComment(pr, text);
                }
                // A null result means no follow-up task runs once the post is done.
                return null;
            }
        }, new ActionLabel(what + " Pull Request"));
    }

    /** The open pull request whose head is the branch of the repository {@code head}. */
    @NotNull
    static PullRequest findOpen(@NotNull GitHubApi api, @NotNull GithubRepository head, @NotNull BranchName branch) throws GitException2 {
        try {
            // Only the items returned by this single listPullRequests(10, null) call are searched,
            // in the order they come back; a pull request that is not among them ends in the 'No
            // open pull request' error.
            for (Object item : api.listPullRequests(10, null).getItems()) {
                PullRequest pr = (PullRequest) item;
                // Both the head branch name and the head repository must match, so a same-named
                // branch of another fork is skipped; the first match wins.
                if (pr.getHead().getName().equals(branch.getName()) && pr.getHead().getRepository().equals(head)) {
                    return pr;
                }
            }
        }
        catch (java.io.IOException e) {
            // An IOException from the listing becomes a GitException2 carrying its message, so
            // callers handle a single exception type.
            throw new GitException2("Could not read the pull requests: " + e.getMessage());
        }
        throw new GitException2("No open pull request for branch '" + branch.getName() + "'.");
    }

    private static final class TextDialog extends BaseDialog {
        private final boolean review;
        private Text textField;
        private Combo eventCombo;
        /**
         * These are the defaults until okPressed copies the widgets' values: an empty text and
         * event index 0, which is COMMENT.
         */
        String text = "";
        int event;

        TextDialog(boolean review, @NotNull UiContext ui) {
            // The help key, title and message depend on the mode, and SWT.RESIZE lets the user
            // enlarge the dialog and with it the multi-line field.
            super(DEFAULT_SHELL_STYLE | SWT.RESIZE, review ? "sgGitHubReviewPullRequest" : "sgGitHubCommentPullRequest", review ? "Review Pull Request" : "Comment Pull Request",
                  review ? "Review the pull request of the current branch." : "Comment on the pull request of the current branch.", ui);
            this.review = review;
        }

        @Override
        @NotNull
        protected Control createControl(@NotNull Composite parent) {
            Composite panel = new Composite(parent, SWT.NONE);
            panel.setLayout(new GridLayout(1, false));
            // The combo exists only in review mode; for a comment eventCombo stays null, and
            // okPressed guards its use with review.
            if (review) {
                eventCombo = new Combo(panel, SWT.READ_ONLY);
                eventCombo.setItems("Comment", "Approve", "Request Changes");
                eventCombo.select(0);
            }
            textField = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
            // The hints ask for about 400 by 120 pixels at first, and the FILL alignment with grab
            // lets the field grow when the dialog is resized.
            data.widthHint = 400;
            data.heightHint = 120;
            textField.setLayoutData(data);
            return panel;
        }

        @Override
        protected void okPressed() {
            text = textField.getText();
            // getSelectionIndex gives -1 when nothing is selected; Math.max turns that into 0
            // (COMMENT), which keeps EVENTS[event] in range.
            event = review ? Math.max(0, eventCombo.getSelectionIndex()) : 0;
        }
    }
}
