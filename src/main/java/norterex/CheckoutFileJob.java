/*
 * Checks out one file's content from a commit, or from the file's previous revision, into a target
 * path on disk. The chosen commit and path are materialized through a client environment opened
 * for the repository, then copied to the target after its parent directory is ensured. The tree
 * state cache is marked and flushed after the copy.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CheckoutFileJob extends BackgroundJob {

   private final @NotNull FileChange fileState;
   private final Path targetFile;
   private final boolean usePrevious;
   private final RepoKey repository;
   private final ClientEnvironmentFactory clientProvider;

   public CheckoutFileJob(@NotNull FileChange fileState,
                          Path targetFile,
                          boolean usePrevious,
                          RepoKey repository,
                          ClientEnvironmentFactory clientProvider)
   {
      this.fileState = fileState;
      this.targetFile = targetFile;
      this.usePrevious = usePrevious;
      this.repository = repository;
      this.clientProvider = clientProvider;
   }

   @Override
   protected @Nullable EdtTask perform(@NotNull CommandResult commandResult, @NotNull CancelFlag cancelFlag)
      throws GitException2
   {
      // The side must be a RevisionSide, or this cast throws ClassCastException before any work
      // starts.
      final CommitId commitId = ((RevisionSide) fileState.getSide()).getCommitId();
      final Range sourcePath = fileState.getPath();
      try (final RepoContext4 repoContext = clientProvider.createClientEnvironment(repository)) {
         final ResolvedSide resolvedSide;
         if (usePrevious) {
            // With usePrevious, both the commit and the path come from the earlier revision, since
            // the path may differ after a rename.
            ConfirmActionPair<Range, Side2> previousPath = FileChange.findPrevious(fileState);
            if (previousPath == null) {
               throw new GitException2(fileState.getSide() + " has no previous path");
            }

            final RevisionSide previousWorkingTree = (RevisionSide) previousPath.second;
            resolvedSide = new ResolvedSide(previousWorkingTree.getCommitId(), previousPath.first);
         } else {
            resolvedSide = new ResolvedSide(commitId, sourcePath);
         }

         final Path targetDirectory = targetFile.getParent();
         // getParent is null for a bare relative name, and then no directory check is done.
         if (targetDirectory != null) {
            // A directory is created only when missing, and failure to create it aborts before
            // anything is materialized.
            if (!Files.isDirectory(targetDirectory) && !PathUtils.ensureWritableDirectory(targetDirectory)) {
               throw new GitException2("Could not create directory '" + targetDirectory + "'.");
            }
         }

         final Path file = RevisionFiles.materialize(
            resolvedSide.getRange(),
            SideKind.ofCommit(resolvedSide.getCommitId()),
            true,
            repoContext,
            null,
            true,
            false
         );
         try {
            ProcessUtils.copyFile(file, targetFile);
            PathUtils.clearReadOnly(file);
         } catch (IOException ex) {
            throw new GitException2("Could not check out '" + targetFile + "'.", ex);
         }
         // The target is marked updated before flush so the flush includes this change.
         TreeStateCache.markUpdated(targetFile, TreeNode.DEFAULT);
         TreeStateCache.flush();
      }

      // Returning null schedules no follow-up task.
      return null;
   }
}
