/*
 * Menu action "Merge Pull Request" with an ellipsis, holding the pull request entry, API session,
 * repository environment, repository info and connection settings. perform opens the merge dialog,
 * seeded with the pull request title and with dialog settings from the connection preferences. It
 * hands the dialog a MergeChoiceTask, which reads this action's fields once a choice is confirmed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MergePullRequestWizard extends ActionBase {
    /**
     * Package-visible so that MergeChoiceTask can read them when it builds commands.
     */
    final PullRequestEntry pullRequestSource;
    final ApiSession repository;
    final RepoEnvironment context;
    final RepoInfo repoInfo;
    final ConnectionSettings remoteRepo;

    public MergePullRequestWizard(@NotNull PullRequestEntry pullRequestSource,
                                  @NotNull ApiSession repository,
                                  @NotNull RepoEnvironment context,
                                  @NotNull RepoInfo repoInfo,
                                  @NotNull ConnectionSettings remoteRepo) {
        super();
        this.pullRequestSource = pullRequestSource;
        this.repository = repository;
        this.context = context;
        this.repoInfo = repoInfo;
        this.remoteRepo = remoteRepo;
        this.setText(ButtonLabels.withEllipsis("Merge Pull Request"));
    }

    @Override
    protected void perform() {
        ActionLabel mergeAction = new ActionLabel("Merge Pull Request");
        UiContext ui = this.context.getUiContext();
        MergePullRequestPage mergeChoice = new MergePullRequestPage(this.repository, ((PullRequest)this.pullRequestSource.getPullRequest()).getTitle(), this.context, new SettingsStore(this.remoteRepo.getPreferences().getDialogSettings().getStore()), ui);
        mergeChoice.open(new MergeChoiceTask(this, mergeChoice, ui, mergeAction));
    }
}
