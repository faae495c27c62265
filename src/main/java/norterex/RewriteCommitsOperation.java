package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base task for operations that rewrite a history of commits.
 */
abstract class RewriteCommitsOperation extends AbstractOperation {

   private final String title;
   private final ErrorHandler config;
   private final UiContext progress;
   /**
    * HEAD as seen at construction, compared before rewriting to detect that the branch moved.
    */
   private final CommitId headCommit;

   @NotNull
   protected abstract CommitSelection computeSelection(@NotNull final RepoConfig repo) throws GitException2;

   @NotNull
   protected abstract ConfirmActionPair buildPlan(@NotNull final List commits, final Object selectionData);

   protected RewriteCommitsOperation(@NotNull final String title, @NotNull final GitFlowContext flowContext, @NotNull final AbortResultMarker gitContext, @NotNull final ErrorHandler config, @NotNull final UiContext progress) {
      super(flowContext, gitContext);
      this.title = title;
      this.config = config;
      this.progress = progress;
      this.headCommit = (CommitId) Check.checkNotNull(flowContext.getHeadCommit());
   }

   protected CommitId rewriteHistory(@NotNull final RepoKey repoKey, @NotNull final ClientEnvironmentFactory factory, @NotNull final ProgressMonitor3 monitor, @NotNull final CommandResult result) throws GitException2 {
      try (final RepoContext4 clientEnvironment = factory.createClientEnvironment(repoKey)) {
         final RepoConfig repo = clientEnvironment.getRepoConfig();
         // A moved HEAD may make the selection stale, so the operation aborts with
         // RepoChangedException.
         if (!Objects.equals(repo.getHeadCommit(), this.headCommit)) {
            throw new RepoChangedException();
         }
         // One-element array lets the lambda hand the new commit id out; it stays null if the body
         // never runs.
         final CommitId[] idRef = new CommitId[1];
         StashingOperation.create(this.title, clientEnvironment, monitor, false, false, result, this.config, this.progress, (option, innerContext, innerMonitor, innerResult) -> idRef[0] = rewriteWith(innerMonitor, innerResult, clientEnvironment, repo)).runWithStash();
         return idRef[0];
      }
   }

   @Nullable
   private CommitId rewriteWith(final ProgressMonitor3 monitor, final CommandResult result, final RepoContext4 repoContext, final RepoConfig repo) throws GitException2 {
      checkCleanTree(repoContext);
      final CommitSelection selection = computeSelection(repo);
      final List commits = collectCommits((Set) selection.first, repoContext);
      Collections.reverse(commits);
      // The rebase starts at the first parent of the oldest collected commit, or at HEAD when
      // nothing was collected.
      final CommitId base = (commits.size() > 0) ? (CommitId) repo.getCommit((CommitId) commits.get(0)).getParents().get(0) : repo.getHeadCommit();
      final ConfirmActionPair plan = buildPlan(commits, selection.second);
      final List todo = (List) plan.first;
      // Converts the position from the oldest end to a distance from HEAD; 5 entries with position
      // 1 give 5 - 1 - 1 = 3 steps back.
      final int index = todo.size() - 1 - ((Integer) plan.second).intValue();
      final Path todoPath;
      try {
         todoPath = repoContext.getTempFiles().createTempFile("history", null);
         RebaseExecutor.writeTodo(todo, todoPath);
      } catch (IOException e) {
         throw new GitException2(e);
      }
      try {
         final RebaseStart start = new RebaseStart(base);
         // Git reads the prepared rebase todo list through this sequence editor
         final Consumer<Map> consumer = map -> map.put("GIT_SEQUENCE_EDITOR", "cat " + PathUtils.absolutePath(todoPath).replace(File.separatorChar, '/').replace(" ", "\\ ") + " >");
         repoContext.getRebaseCommand().execute(start, Boolean.FALSE, consumer, monitor, result);
      } finally {
         PathUtils.deleteFile(todoPath);
      }
      CommitId current = repo.getHeadCommit();
      // Walks index first-parent steps back from the rebased HEAD to reach the rewritten target; a
      // parentless commit on the way ends with null.
      for (int step = index; step > 0; --step) {
         final List parents = repo.getCommit(current).getParents();
         if (parents.size() < 1) {
            log.debug("Commit position " + index + " not found.");
            current = null;
            break;
         }
         current = (CommitId) parents.get(0);
      }
      return current;
   }

   private static void checkCleanTree(final RepoContext4 repoContext) throws GitException2 {
      final DiffStatusCommand status = repoContext.getStatusCommand();
      final String message = "To rearrange commits, the working tree as well as the Index must be clean. You may stash away local changes.";
      // Both the Index and the working tree must be clean, checked with different submodule ignore
      // modes, before any history is touched.
      if (!status.isIndexClean(IgnoreSubmodules.DIRTY)) {
         throw new GitException2("The Index contains changes.", message);
      }
      if (!status.isWorkingTreeClean(false, IgnoreSubmodules.ALL)) {
         throw new GitException2("The working tree has local changes.", message);
      }
   }

   private static List collectCommits(final Set commits, @NotNull final RepoContext4 repoContext) throws GitException2 {
      final RepoConfig repo = repoContext.getRepoConfig();
      final List list = new ArrayList();
      final List visited = new ArrayList();
      final CommitId head = repo.getHeadCommit();
      // Ids still to be reached; the visitor returns false once all have been seen, which ends the
      // walk, so HEAD C with selected parent B yields [C, B].
      final Set pending = new HashSet(commits);
      final CancelFlag cancelFlag = CancelFlag.NEVER;
      repoContext.getHistoryWalker().walk(head, node -> {
         final CommitId id = node.getId();
         pending.remove(id);
         visited.add(id);
         final List parents = node.getParents();
         // Every visited commit must have exactly one parent, so a root or merge commit anywhere
         // between HEAD and the selection aborts the rewrite.
         if (parents.size() == 0) {
            throw new GitException2("Can't rewrite initial commit " + node.getId() + ".");
         } else if (parents.size() != 1) {
            throw new GitException2("Can't rewrite merge commit " + node.getId() + ".");
         }
         list.add(id);
         return pending.size() > 0;
      }, cancelFlag);
      // Guards that every selected id was reached from HEAD.
      Check.ensure(visited.containsAll(commits));
      return list;
   }

   @Override
   protected CommitId rewriteHistory(@NotNull final RepoKey repoKey, @NotNull final Object factory, @NotNull final ProgressMonitor3 monitor, @NotNull final CommandResult result) throws GitException2 {
      return rewriteHistory(repoKey, (ClientEnvironmentFactory)factory, monitor, result);
   }

}
