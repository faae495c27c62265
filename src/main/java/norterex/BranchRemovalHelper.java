/*
 * Deletes a branch and cleans up what depends on it. forRepository indexes each ref entry's branch
 * under its upstream, so getChildren returns the branches that track a given branch. removeBranch
 * then deletes the branch, syncs each branch that tracked it and drops the ref specs that map onto
 * it. The index is built once per helper, and removeBranch does not update it.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BranchRemovalHelper {
   private final CommitGraph refIndex;
   private final BranchStore refSink;
   private final RepoRefs branchGraph;
   private final RepoContext4 repository;

   public static BranchRemovalHelper forRepository(RepoContext4 context) {
      CommitGraph references = CommitGraph.create();
      RepoRefs branchGraph = RepoRefs.load(context.getRepoConfig());
      Iterator infos = branchGraph.getRefInfos().iterator();

      while(infos.hasNext()) {
         RefInfo info = (RefInfo)infos.next();
         List refs = branchGraph.getRefs(info);
         Iterator entries = refs.iterator();

         while(entries.hasNext()) {
            RefEntry ref = (RefEntry)entries.next();
            BranchName branch = ref.getBranch();
            if(branch != null) {
               // The edge goes from upstream to branch, so a later getChildren(upstream) lists
               // this branch.
               references.add(branchGraph.findTracking(branch).getUpstream(), branch);
            }
         }
      }

      BranchStore branchStore = context.getBranchStore();
      return new BranchRemovalHelper(references, branchStore, branchGraph, context);
   }

   private BranchRemovalHelper(@NotNull CommitGraph refIndex, @NotNull BranchStore refSink, @NotNull RepoRefs branchGraph, @NotNull RepoContext4 repository) {
      this.refIndex = refIndex;
      this.refSink = refSink;
      this.branchGraph = branchGraph;
      this.repository = repository;
   }

   public void removeBranch(@NotNull BranchName branch, @NotNull ProgressMonitor3 monitor) throws GitException2 {
      this.refSink.deleteBranch(branch, monitor);
      // The store delete above runs for every branch, but dependent branches and ref specs are
      // cleaned up only when the branch passes isDeletable(false).
      if(branch.isDeletable(false)) {
         Iterator children = this.refIndex.getChildren(branch).iterator();

         while(children.hasNext()) {
            BranchName child = (BranchName)children.next();
            // Each branch that tracked the removed one is synced with a null value.
            RepoRefs.syncRef(child, null, ProgressMonitor3.NONE, this.repository);
         }

         // Drop the ref specs that point to the removed branch
         Iterator infos = this.branchGraph.getRefInfos().iterator();

         while(infos.hasNext()) {
            RefInfo info = (RefInfo)infos.next();
            Iterator specs = info.getRefs().iterator();

            while(specs.hasNext()) {
               RefSpec spec = (RefSpec)specs.next();
               if(branch.equals(spec.getLocalBranch())) {
                  // An empty list and a one-element list holding the matching spec are applied to
                  // the repository config for that ref info.
                  RefTreeUpdater.apply(this.repository.getRepoConfig().getConfig(), info, Collections.emptyList(), Collections.singletonList(spec));
               }
            }
         }
      }
   }
}
