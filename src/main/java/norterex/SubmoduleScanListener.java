/*
 * Scan callbacks for scanPathState. Files and statuses whose type LinkChecks marks as a link
 * target set the shared found flag, and each submodule status queues the nested repository's key
 * on the caller's pending list. Directories are ignored, and cancellation is read from the shared
 * flag.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class SubmoduleScanListener implements ScanListener {
    final BoolFlag found;
    final RepoKey locator;
    final List paths;
    final CancelFlag cancelToken;
    final ModelRefresher owner;

    SubmoduleScanListener(
            ModelRefresher owner,
            BoolFlag found,
            RepoKey locator,
            List paths,
            CancelFlag cancelToken) {

        this.owner = owner;
        this.found = found;
        this.locator = locator;
        this.paths = paths;
        this.cancelToken = cancelToken;
    }

    @Override
    public void onFile(@NotNull Ref ref) {
        StatusFlags target = ref.getFlags();
        EntryData symRef = ref.getEntryData();
        // A file counts either through its flag kind or through its entry data type; the entry
        // data may be null.
        if (LinkChecks.isLinkTarget(target.getKind(), null) || symRef != null && LinkChecks.isLinkTarget(symRef.getType())) {
            this.found.set(true);
        }
    }

    @Override
    public void onDirectory(@NotNull DirEntry ref, @NotNull TreeNode node) {
    }

    @Override
    public void onStatus(@NotNull Tag diff) {
        StatusCode tagTarget = diff.getStatus();
        EntryData symRef = diff.getEntryData();
        if (LinkChecks.isLinkTarget(null, tagTarget) || symRef != null && LinkChecks.isLinkTarget(symRef.getType())) {
            this.found.set(true);
        }

        // The worktree path is resolved against the repository being scanned. A GitException2 is
        // wrapped in the unchecked CommitNetException because this override cannot throw a checked
        // exception.
        if (StatusCode.isSubmodule(tagTarget)) {
            try {
                Path path = this.locator.pathFor(diff.getWorktreePath());
                this.paths.add(new RepoKey(path));
            } catch (GitException2 e) {
                throw new CommitNetException(e);
            }
        }

    }

    @Override
    public boolean isCancelled() {
        return this.cancelToken.isCancelled();
    }
}
