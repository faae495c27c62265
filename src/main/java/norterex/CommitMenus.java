/*
 * Factory helpers that assemble a CommitMenuGroup, either from a GitFlowContext or from explicit
 * values, plus the filter predicates those menus use. The convenience methods pass false for
 * maySelectRepository, and the empty variant passes no templates, before handing everything to
 * createCommitMenuWith. findUnmatchedRef is shared with CommitMenuGroup.getFilterText.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitMenus {
  @NotNull
  public static MenuItemBase createCommitMenu(@Nullable String id, @Nullable GitFlowContext gitFlowContext, @NotNull CommitContext commitContext, @NotNull List<ConfirmActionPair> bugTrackCommands, @NotNull UiContext uiContext) {
    return createCommitMenuForRepo(id, gitFlowContext, commitContext, false, bugTrackCommands, uiContext);
  }

  @NotNull
  public static MenuItemBase createEmptyCommitMenu(@Nullable String id, @Nullable GitFlowContext gitFlowContext, @NotNull CommitContext commitContext, @NotNull UiContext uiContext) {
    // Same as createCommitMenu but with an empty template list, so the menu holds at most the log
    // and issue items.
    return createCommitMenuForRepo(id, gitFlowContext, commitContext, false, Collections.emptyList(), uiContext);
  }

  @NotNull
  public static MenuItemBase createCommitMenuForRepo(@Nullable String id, @Nullable GitFlowContext gitFlowContext, @NotNull CommitContext commitContext, boolean maySelectRepository, @NotNull List<ConfirmActionPair> bugTrackCommands, @NotNull UiContext uiContext) {
    // When gitFlowContext is null, the repository key, refs and commit template passed on are
    // null, so the menu gets no log item.
    return createCommitMenuWith(id,
            gitFlowContext != null ? gitFlowContext.getRepoKey() : null,
            gitFlowContext != null ? gitFlowContext.getRefs() : null,
            commitContext,
            BugtraqConfig.of(gitFlowContext),
            gitFlowContext != null ? gitFlowContext.getCommitTemplate() : null,
            branchPrefixFilter(gitFlowContext),
            maySelectRepository,
            bugTrackCommands,
            uiContext);
  }

  @NotNull
  public static MenuItemBase createCommitMenuWith(@Nullable String id,
                                                  @Nullable RepoKey repositoryKey,
                                                  @Nullable RepoRefs changeSet,
                                                  @NotNull CommitContext commitContext,
                                                  @Nullable FileRoot fileRoot,
                                                  @Nullable String issueTemplate,
                                                  @NotNull Predicate filter,
                                                  boolean maySelectRepository,
                                                  @NotNull List<ConfirmActionPair> bugTrackCommands,
                                                  @NotNull UiContext uiContext) {
    ViewSettings refStore = commitContext.getRefStore();
    // The log source becomes the menu's parent, and the same uiContext serves both as the item
    // context and as the command context the log view later uses.
    return new CommitMenuGroup(commitContext.getLogSource(), uiContext, filter, maySelectRepository, commitContext, id, repositoryKey, fileRoot, issueTemplate, uiContext, changeSet, refStore, bugTrackCommands);
  }

  /**
   * Returns the text if it contains a non-blank line not accepted by the filter, otherwise null.
   */
  @Nullable
  public static String findUnmatchedRef(@Nullable String filterText, @NotNull Predicate filter) {
    if (filterText == null) {
      return null;
    }

    // Example: with a filter accepting lines that start with "feature/", the text "feature/a\n\n"
    // returns null because the other line is blank, while "feature/a\nfix" returns the whole text.
    for (String line : (List<String>) StringUtils.split(filterText, false)) {
      if (!filter.test(line) && !StringUtils.isBlankLine(line)) {
        return filterText;
      }
    }
    return null;
  }

  public static Predicate branchPrefixFilter(@Nullable GitFlowContext gitFlowContext) {
    ReadableConfig config = gitFlowContext != null ? gitFlowContext.getConfig() : null;
    // When the prefix setting is absent, the predicate rejects every line, just like acceptNone.
    // Otherwise the prefix is read once here, so a later config change needs a new predicate.
    if (ConfigKeys.PREFIX_ENABLED.get(config) == null) {
      return value -> false;
    } else {
      String branchPrefix = ConfigKeys.PREFIX.getString(config);
      return (value) -> {
        String line = (String) value;
        return line.startsWith(branchPrefix);
      };
    }
  }

  /**
   * Rejects every value, so findUnmatchedRef returns any text that contains a non-blank line.
   */
  public static Predicate acceptNone() {
    return value -> {
      return false;
    };
  }
}
