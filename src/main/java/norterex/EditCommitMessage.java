/*
 * Rewrite operation that replaces one commit's subject and body while keeping the commits around
 * it. It picks the commit through EditCommitMessageWithCallback.selectCommit, and buildPlan
 * attaches a SetMessageExec to that commit alone.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command to set the author of a single commit by leaving the other commits in place.
 */
public final class EditCommitMessage extends RewriteCommitsOperation {

   private final CommitId commit;
   private final String subject;
   private final String body;

   public EditCommitMessage(@NotNull final GitFlowContext flowContext, @NotNull final CommitId commit, @NotNull final String subject, @NotNull final String body, @NotNull final AbortResultMarker gitContext, @NotNull final ErrorHandler config, @NotNull final UiContext progress) {
      super("Edit Commit Message", flowContext, gitContext, config, progress);
      this.commit = commit;
      this.subject = subject;
      this.body = body;
   }

   @Override
   @NotNull
   protected ConfirmActionPair buildPlan(@NotNull final List commits, @Nullable final Object selectionData) {
      final List list = new ArrayList();
      int position = 0;
      for (int i = 0; i < commits.size(); ++i) {
         final CommitId id = (CommitId) commits.get(i);
         final List list2 = new ArrayList();
         if (id.equals(this.commit)) {
            list2.add(new SetMessageExec(this.subject, this.body));
            // Position counts from the oldest commit; with commits [A, B, C] and B as target it is
            // 1, which the base class turns into a walk of one parent back from the new HEAD.
            position = i;
         }
         list.add(CommitExecutions2.ofCommitAndExecs(id, list2));
      }
      return new ConfirmActionPair(list, position);
   }

   @Override
   @NotNull
   protected CommitSelection computeSelection(@NotNull final RepoConfig repo) throws GitException2 {
      final CommitSelection selectCommit = EditCommitMessageWithCallback.selectCommit(this.commit, repo);
      return selectCommit;
   }

}
