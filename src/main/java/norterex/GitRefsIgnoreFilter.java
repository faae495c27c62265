/*
 * Ignore filter matching directory nodes under the git refs folder, both in the tree and on disk,
 * used as a shared singleton.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

class GitRefsIgnoreFilter
implements IgnoreFilter {
    private GitRefsIgnoreFilter() {
    }

    static final GitRefsIgnoreFilter INSTANCE = new GitRefsIgnoreFilter();
    private static final Range refsPath = Range.of(".git/refs");

    @Override
    public boolean shallIgnore(Range range, TreeNode treeNode, Path path) {
        // All three checks must hold: the node kind, the .git/refs range containing the given
        // range, and a real directory at the path.
        return treeNode == TreeNode.DIRECTORY && refsPath.contains(range) && Files.isDirectory(path);
    }
}
