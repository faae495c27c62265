/*
 * Builds the menu offered while composing a commit. It lists an optional log picker, an optional
 * issue-tracker item and the message template entries, and it checks typed text line by line
 * against a filter predicate. The same filter feeds getFilterText and the repository settings
 * added in populate. OpenLogAction and CommitTemplateItem keep a back reference to this group, and
 * OpenLogAction reads its repository, changeSet, refNames and commandContext fields.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

class CommitMenuGroup extends MenuItemBase {
  final Predicate filter;
  /**
   * Set from maySelectRepository; when true, getTitle returns null.
   */
  final boolean suppressTitle;
  final CommitContext context;
  final String searchText;
  final RepoKey repository;
  final FileRoot branch;
  final String issueTemplate;
  final UiContext commandContext;
  final RepoRefs changeSet;
  final ViewSettings refNames;
  final List<ConfirmActionPair> messageTemplates;

  CommitMenuGroup(MenuParent parent, UiContext uiContext, Predicate filter, boolean maySelectRepository, CommitContext commitContext, String id, RepoKey repositoryKey, FileRoot fileRoot, String issueTemplate, UiContext commandContext, RepoRefs changeSet, ViewSettings refNames, List<ConfirmActionPair> bugTrackCommands) {
    super(parent, uiContext);

    this.filter = filter;
    this.suppressTitle = maySelectRepository;
    this.context = commitContext;
    this.searchText = id;
    this.repository = repositoryKey;
    this.branch = fileRoot;
    this.issueTemplate = issueTemplate;
    this.commandContext = commandContext;
    this.changeSet = changeSet;
    this.refNames = refNames;
    this.messageTemplates = bugTrackCommands;
  }

  @Override
  public void onTextChanged(@Nullable String filterText) {
    super.onTextChanged(filterText);
    if (filterText != null) {
      // Counts the leading lines the filter accepts and moves the position to the first rejected
      // line; if every line is accepted, the position is left unchanged. Example: with a filter
      // accepting lines that start with "feature/", the text "feature/a\nfeature/b\nfix" sets
      // position 2.
      int visibility = 0;
      for (String line : (List<String>) StringUtils.split(filterText, false)) {
        if (!this.filter.test(line)) {
          this.setPosition(visibility);
          break;
        }

        ++visibility;
      }
    }
  }

  @Override
  @Nullable
  public String getTitle() {
    return this.suppressTitle ? null : super.getTitle();
  }

  @Override
  @Nullable
  public String getFilterText() {
    // Unlike the raw text, this yields null unless some non-blank line is rejected by the filter.
    return CommitMenus.findUnmatchedRef(super.getFilterText(), this.filter);
  }

  @Override
  protected void populate(MenuBuilder builder) {
    super.populate(builder);
    RepositorySettings settings = this.context.getRepositorySettings();
    Predicate filter = this.filter;
    // The lambda captures the local copy, so the supplier always hands back the predicate this
    // group was built with.
    builder.addSettings(settings, () -> {
      return filter;
    });
    if (this.searchText != null) {
      builder.setSearchText(this.searchText);
    }

  }

  @Override
  protected boolean hasRepository() {
    return this.repository != null;
  }

  @Override
  protected List createMenuItems(MenuItemBase parent, List filterTexts, @Nullable ViewSettings viewSettings) {
    IssueTracker issueTracker = this.context.getIssueTracker();
    // Without a tracker, both halves of the pair are null, so neither an issue item nor an error
    // message is added below.
    DiffPair results = issueTracker != null ? IssueMenuItem.createIssueItem(this.branch, parent, issueTracker, this.issueTemplate, this.commandContext) : new DiffPair(null, null);
    IssueMenuItem issueItem = (IssueMenuItem) results.first;
    List menuItems = new ArrayList<>();
    if (this.hasRepository()) {
      // The log item is labelled "Log" when an issue item sits beside it and "Select from Log"
      // otherwise.
      menuItems.add(new OpenLogAction(this, ButtonLabels.label(issueItem != null ? "Log" : "Select from Log"), parent));
    }

    if (issueItem != null) {
      menuItems.add(issueItem);
    }

    String errorMsg = (String) results.second;
    if (errorMsg != null) {
      // The error text goes into the caller's list, not into the menu.
      filterTexts.add(errorMsg);
    }

    // One null entry is inserted before the first template, and only when log or issue items
    // precede it. Example: a repository, an issue item and two templates give [log, issue, null,
    // t1, t2]; with neither item, the result is [t1, t2].
    boolean needsSeparator = menuItems.size() > 0;
    for (ConfirmActionPair p : this.messageTemplates) {
      String title = (String) p.first;
      String message = (String) p.second;
      if (needsSeparator) {
        // null acts as a separator
        menuItems.add(null);
        needsSeparator = false;
      }

      menuItems.add(new CommitTemplateItem(this, title, parent, message));
    }
    return menuItems;
  }
}
