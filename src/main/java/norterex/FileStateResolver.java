/*
 * Builds the left and right content sources for one file change, together with flags about line
 * endings, index use and new files. The right side comes from the change's own entry. When the
 * change resets the work tree, it instead comes from FileStateLookup. The left side reuses the
 * right for unchanged files and otherwise comes from the previous entry. Failing that, for
 * working-tree changes it comes from the base path. Sides that cannot be resolved raise
 * CommitNetException.
 */
package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FileStateResolver implements StateSource {

   private final @NotNull RepoKey actualRepo;
   private final @NotNull FileChange change;
   private final @NotNull DateFormat format;

   public FileStateResolver(
      FileChange change,
      RepoKey actualRepo,
      DateFormat format)
   {
      this.change = change;
      this.actualRepo = actualRepo;
      this.format = format;
   }

   @Override
   public RepoKey getRepository() {
      return actualRepo;
   }

   @Override
   public Range getCommitId() {
      // Returns the change's path range, not a commit id.
      return change.getPath();
   }

   @Override
   public StreamsInfo resolve(
      FilteredContentAccess filteredContentAccess) throws GitException2
   {
      Range fileId = change.getPath();
      Side2 side = change.getSide();
      ResetMode resetMode = change.getResetMode();

      boolean isGitLineSeps = FileStateLookup.instance.isGitLineSeparators();
      boolean isNewFile = false;
      boolean isLeftNewFile = false;
      boolean isMixedEol = false;
      boolean useIndex = false;

      final ContentsSource rightFactory;
      // In a work-tree reset, the lookup may return null, which leaves the right side null. Its
      // second value, when TRUE, sets both useIndex and isNewFile, while mixed EOL and
      // left-new-file are always set.
      if (ResetMode.resetsWorkTree(resetMode)) {
         ConfirmActionPair<ContentsSource, Boolean> p = FileStateLookup.lookup(
            FileStateLookup.find(filteredContentAccess.getRepository().getPath(), fileId),
            filteredContentAccess,
            fileId,
            format
         );
         rightFactory = p != null ? p.first : null; // Nullable
         isMixedEol = true;
         useIndex = p != null && Boolean.TRUE.equals(p.second);
         isLeftNewFile = true;
         isNewFile = p != null && Boolean.TRUE.equals(p.second);
      } else {
         rightFactory = resolveEntry(fileId, side, resetMode, filteredContentAccess, format, isGitLineSeps);
         // useIndex is true only in index mode.
         useIndex = (resetMode == ResetMode.index);
      }

      ContentsSource leftFactory;
      if (change.getChangeKind() == ChangeKind.UNCHANGED) {
         // An unchanged file shows the same content on both sides.
         leftFactory = rightFactory;
      } else {
         ConfirmActionPair<Range, Side2> prev = FileChange.findPrevious(change);
         if (prev != null) {
            // The previous entry is resolved with a null mode. A previous working-tree entry
            // therefore always ends in CommitNetException, since resolveEntry only accepts
            // working-tree content in index mode.
            leftFactory = resolveEntry(prev.first, prev.second, null, filteredContentAccess, format, isGitLineSeps);
         } else {
            if (side == Side2.WORKING_TREE) {
               Range base = change.getBase();
               // The base path is preferred when present, for example for a renamed file, and the
               // change's own path is used otherwise.
               Range cid = base != null ? base : change.getPath();
               if (ResetMode.resetsWorkTree(resetMode)) {
                  leftFactory = StreamFactories
                     .create(cid, format, filteredContentAccess, isGitLineSeps);
               } else if (resetMode == ResetMode.index) {
                  leftFactory = StreamFactories
                     .create(filteredContentAccess, cid, SideKind.WORKING_TREE, format, isGitLineSeps);
               } else {
                  throw new CommitNetException();
               }
            } else {
               // A commit-side change with no previous entry, such as a file added in that commit,
               // gets no left side.
               leftFactory = null;
            }
         }
      }
      return new StreamsInfo(
         leftFactory,
         rightFactory,
         isMixedEol,
         useIndex,
         isLeftNewFile,
         isNewFile
      );
   }

   public FileChange getFileState() {
      return change;
   }

   /**
    * Working-tree content is accepted only in index mode, and any other mode throws. A revision
    * side resolves the file at that side's commit. Any other side kind throws.
    */
   private static @Nullable ContentsSource resolveEntry(
      @NotNull Range path,
      @NotNull Side2 side,
      @Nullable ResetMode resetMode,
      @NotNull FilteredContentAccess filteredContentAccess,
      @NotNull DateFormat format,
      boolean isGitLineSeps
   )
   {
      if (side == Side2.WORKING_TREE) {
         if (ResetMode.resetsWorkTree(resetMode)) {
            throw new CommitNetException();
         }
         if (resetMode == ResetMode.index) {
            return StreamFactories.create(path, format, filteredContentAccess, isGitLineSeps);
         }
         throw new CommitNetException();
      } else if (side instanceof RevisionSide) {
         CommitId commitId = ((RevisionSide) side).getCommitId();
         return resolveFile(new ResolvedSide(commitId, path), filteredContentAccess, format, isGitLineSeps);
      } else {
         throw new CommitNetException();
      }
   }

   private static @Nullable ContentsSource resolveFile(
      @NotNull ResolvedSide f,
      @NotNull FilteredContentAccess filteredContentAccess,
      @NotNull DateFormat format,
      boolean isGitLineSeps
   )
   {
      return StreamFactories.create(
         filteredContentAccess, f.getRange(), SideKind.ofCommit(f.getCommitId()), format, isGitLineSeps
      );
   }
}
