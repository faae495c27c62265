// Stands in for the svngitkit remote-scan callback: what SvnRemoteScanner found out about a repository's SVN remote and HEAD.
package norterex;

import org.jetbrains.annotations.Nullable;

public interface SvnRemoteHandler {
    void handle(@Nullable SvnUrl baseRepoUrl, @Nullable SvnLocation parentRepoUrl, @Nullable Revision unmergedRevision,
                long pushedOffset, boolean isFromSvnMirror, @Nullable GitBranch newDetachedBranch, long newDetachedRevision,
                boolean isModified, boolean isRestricted);
}
