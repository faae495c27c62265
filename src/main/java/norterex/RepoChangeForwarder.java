/*
 * Forwards change notices from a per-repository action to the command listener, pairing each bare
 * range with the fixed repository key.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

class RepoChangeForwarder implements RangeChangeListener {

   final CommandListener2 listener;
   final RepoKey repo;
   final MultiRepoOperation owner;


   RepoChangeForwarder(MultiRepoOperation owner, CommandListener2 listener, RepoKey repo) {
      this.owner = owner;
      this.listener = listener;
      this.repo = repo;
   }

   @Override
   public void notifyChanged(@NotNull RefKeyPath key, @NotNull TreeNode node, boolean async) {
      this.listener.notifyChanged(key, node, async);
   }

   @Override
   public void notifyRangeChanged(Range range, TreeNode nodeChange, boolean async) {
      this.listener.notifyChanged(new RefKeyPath(this.repo, range), nodeChange, async);
   }

   @Override
   public void notifyRangesChanged(Collection ranges, TreeNode nodeChange, boolean async) {
      // Each range is reported with the given change, and its parent, if it has one, is reported
      // as CHANGED. Example: ranges r1 and r2 with the same parent p produce r1, p, r2, p, so a
      // shared parent is notified once per child.
      for (Range range : (Collection<Range>) ranges) {
         this.notifyRangeChanged(range, nodeChange, async);
         Range parentRange = range.getParent();
         if (parentRange != null) {
            this.notifyRangeChanged(parentRange, TreeNode.CHANGED, async);
         }
      }

   }

}
