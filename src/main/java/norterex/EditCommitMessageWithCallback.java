/*
 * Rewrite operation that replaces one commit's message with the text MessageBuilder.build makes
 * from the subject and optional body, then runs a callback. selectCommit is shared with
 * EditCommitMessage; buildPlan marks the target with a ReplaceMessageExec and reports its
 * position, and perform runs the base operation before calling onSuccess.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command to edit a single commit's message by leaving the other commits in place.
 */
public final class EditCommitMessageWithCallback extends RewriteCommitsOperation {

   private final CommitId commit;
   private final String subject;
   private final String body;
   private final Runnable onSuccess;

   /**
    * Looks up the commit and throws GitException2 when it has no parents, because the rebase needs
    * a parent to start from; otherwise returns a selection of just that commit's id, with null as
    * the extra data.
    */
   @NotNull
   public static CommitSelection selectCommit(final CommitId commit, @NotNull final RepoConfig repo) throws GitException2 {
      final CommitInfo node = repo.getCommit(commit);
      if (node.getParents().isEmpty()) {
         throw new GitException2("Commit " + commit + " not found.");
      }
      final CommitId id = node.getId();
      return new CommitSelection(Collections.singleton(id), null);
   }

   public EditCommitMessageWithCallback(@NotNull final GitFlowContext flowContext, @NotNull final CommitId commit, @NotNull final String subject, @Nullable final String body, @NotNull final AbortResultMarker gitContext, @NotNull final ErrorHandler config, @NotNull final Runnable onSuccess, @NotNull final UiContext progress) {
      super("Edit Commit Message", flowContext, gitContext, config, progress);
      this.commit = commit;
      this.subject = subject;
      this.body = body;
      this.onSuccess = onSuccess;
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
            list2.add(new ReplaceMessageExec(MessageBuilder.build(this.subject, this.body)));
            // As in EditCommitMessage, position stays 0 if the target is absent from the list,
            // which then points at the oldest commit.
            position = i;
         }
         list.add(CommitExecutions2.ofCommitAndExecs(id, list2));
      }
      return new ConfirmActionPair(list, position);
   }

   @Override
   @NotNull
   protected CommitSelection computeSelection(@NotNull final RepoConfig repo) throws GitException2 {
      return selectCommit(commit, repo);
   }

   public EdtTask perform(@NotNull final ClientEnvironmentFactory factory, @NotNull final GitCommand2 command, @NotNull final CommandListener2 listener, @NotNull final CommandResult result, @NotNull final CancelFlag cancel) throws GitException2 {
      // onSuccess runs only when the base perform returns normally; an exception from it skips the
      // callback.
      final EdtTask execute = super.perform(factory, command, listener, result, cancel);
      this.onSuccess.run();
      return execute;
   }

   @Override
   public EdtTask perform(@NotNull final Object clientEnvironment, @NotNull final GitCommand2 command, @NotNull final CommandListener2 listener, @NotNull final CommandResult result, @NotNull final CancelFlag cancel) throws GitException2 {
      // Bridges the untyped override to the typed overload; an argument of another type fails with
      // ClassCastException.
      return perform((ClientEnvironmentFactory)clientEnvironment, command, listener, result, cancel);
   }

}
