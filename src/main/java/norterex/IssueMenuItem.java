/*
 * Menu entry that fetches issues from a tracker and turns them into commit message text for the
 * selection handler. createIssueItem returns a pair of item and error message, resolving the issue
 * reference through CommitAction. select formats the fetched issues using the optional template,
 * and onClose cancels a pending fetch.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IssueMenuItem extends MenuAction {
  private final IssueService issues;
  private final String messageTemplate;

  @NotNull
  public static DiffPair createIssueItem(@Nullable FileRoot fileRoot, @NotNull MenuItemBase parent, @Nullable IssueTracker tracker, @Nullable String messageTemplate, @NotNull UiContext uiContext) {
    // No tracker yields an empty pair; an unresolved reference yields only the error text, which
    // may itself be null.
    if (tracker == null) {
      return new DiffPair(null, null);
    } else {
      DiffPair results = CommitAction.resolveResults(fileRoot);
      IssueRef ref = (IssueRef) results.first;
      String error = (String) results.second;
      if (ref == null) {
        return new DiffPair(null, error);
      } else {
        IssueService issueService = IssueService.create(ref.getUrl(), ref.getProject(), tracker, uiContext);
        return new DiffPair((new IssueMenuItem(issueService, parent, messageTemplate)), null);
      }
    }
  }

  private IssueMenuItem(@NotNull IssueService issues, @NotNull MenuItemBase parent, @Nullable String messageTemplate) {
    super(ButtonLabels.label("JIRA"), parent);

    this.issues = issues;
    this.messageTemplate = messageTemplate;
  }

  @Override
  protected void select(@NotNull Consumer handler) {
    this.issues.fetch((issueInfos) -> {
      String text;
      if (this.messageTemplate == null) {
        text = IssueService.formatIssues(issueInfos);
      } else if (!this.messageTemplate.contains("%BUG")) {
        text = this.messageTemplate + "\n" + IssueService.formatIssues(issueInfos);
      } else {
        // One template copy per issue, joined by newlines. Example: the template "%BUGID%:
        // %BUGSUMMARY%" with issues 7 "Crash" and 9 "Typo" gives "7: Crash\n9: Typo"; only the
        // description is escaped.
        StringBuilder sb = new StringBuilder();
        for (IssueInfo issue : issueInfos) {
          if (sb.length() > 0) {
            sb.append("\n");
          }

          sb.append(this.messageTemplate.replace("%BUGID%", issue.getId()).replace("%BUGSUMMARY%", issue.getSummary()).replace("%BUGDESCRIPTION%", StringUtils.escape(issue.getDescription())));
        }

        text = sb.toString();
      }

      handler.accept(text);
    });
  }

  @Override
  protected void onClose() {
    this.issues.cancel();
  }
}
