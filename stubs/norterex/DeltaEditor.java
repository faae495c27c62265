// Stands in for the svngitkit editor (GsEditor): SVNKit's ISVNEditor calls plus the branch calls the engine adds while importing revisions.
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public interface DeltaEditor {
    void addBranch(@NotNull BranchRef branch, @Nullable String copyFromPath, long copyFromRevision);

    void openBranch(@NotNull BranchRef branch, long revision);

    void closeBranch();

    void deleteBranch(@NotNull BranchRef branch);

    void targetRevision(long revision);

    void openRoot(long revision);

    void deleteEntry(@NotNull String path, long revision);

    void absentDir(@NotNull String path);

    void absentFile(@NotNull String path);

    void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision);

    void openDir(@NotNull String path, long revision);

    void changeDirProperty(@NotNull String propertyName, @Nullable SVNPropertyValue value);

    void closeDir() throws CategorizedException;

    void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision);

    void openFile(@NotNull String path, long revision);

    void changeFileProperty(@NotNull String path, @NotNull String propertyName, @Nullable SVNPropertyValue value);

    void closeFile(@NotNull String path, @Nullable String textChecksum) throws CategorizedException;

    SVNCommitInfo closeEdit() throws CategorizedException;

    void abortEdit();

    void applyTextDelta(@NotNull String path, @Nullable String baseChecksum);

    OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow);

    void textDeltaEnd(@NotNull String path);

    /** Ends the editor's work after closeEdit or abortEdit. */
    void finish();
}
