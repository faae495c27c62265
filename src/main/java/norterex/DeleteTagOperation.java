/*
 * Deletes tags locally and, when requested, from every remote. Remotes are ordered with the
 * default ones first. Each tag is deleted locally before any push for it. A failed push only adds
 * a warning, so the remaining remotes and tags are still processed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteTagOperation extends SingleRepoOperation {
   private final List tagNames;
   private final boolean deleteFromRemote;

   public DeleteTagOperation(@NotNull RepoKey repoKey, @NotNull List tagNames, boolean deleteFromRemote) {
      super(repoKey);
      this.tagNames = tagNames;
      this.deleteFromRemote = deleteFromRemote;
   }

   @Override
   @Nullable
   protected OperationResult executeOnRepository(@NotNull RefKeyPath refKey, @NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancel) throws GitException2 {
      LOG.info("Delete tag " + refKey + " (tagName=" + this.tagNames + ")");
      RepoRefs repoRefs = RepoRefs.load(context.getRepoConfig());
      List refInfos = repoRefs.getRefInfos();
      // Reordering is skipped when there are zero or one ref infos. Inserting each default at
      // index 0 also reverses the defaults' relative order: [A, D1, B, D2] becomes [D2, D1, A, B].
      if(refInfos.size() > 1) {
         // Primary remotes first
         List sorted = new ArrayList();
         Iterator iterator = refInfos.iterator();

         while(iterator.hasNext()) {
            RefInfo info = (RefInfo)iterator.next();
            if(info.isDefault()) {
               sorted.add(0, info);
            } else {
               sorted.add(info);
            }
         }

         refInfos = sorted;
      }

      TagDeleteCommand tagCommand = context.getTagCommand();
      Iterator tagIterator = this.tagNames.iterator();

      while(tagIterator.hasNext()) {
         String tagName = (String)tagIterator.next();
         // A failure in the local delete throws out of the method and stops the remaining tags.
         tagCommand.deleteTag(tagName, command.getMonitor());
         if(this.deleteFromRemote) {
            Iterator infoIterator = refInfos.iterator();

            while(infoIterator.hasNext()) {
               RefInfo info = (RefInfo)infoIterator.next();

               try {
                  List details = Collections.singletonList(RefSpec.create("", BranchName.TAGS + tagName, false));
                  // The pushed spec targets the tag's full name under BranchName.TAGS; a
                  // GitException2 from the push or from PushOutcome.check is caught below and
                  // becomes a per-remote warning.
                  PushOutcome.check(context.getRemoteCommands().push(info, details, PushMode.off, false, false, null, command.getMonitor(), result), command, true);
               } catch (GitException2 e) {
                  command.addWarning("Failed to delete tag \'" + tagName + "\' from remote \'" + info.getRemoteName() + "\'");
               }
            }
         }
      }

      return null;
   }
}
