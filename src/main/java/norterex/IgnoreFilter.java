package norterex;

import java.nio.file.Path;

/** Decides whether a scan of the file system skips an entry (and what is below it). */
interface IgnoreFilter {
    boolean shallIgnore(Range range, TreeNode treeNode, Path path);
}
