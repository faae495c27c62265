// Stands in for the svngitkit branch resolver: a Git branch name as the SVN branch it stands for in git-svn's standard layout.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SvnBranchResolver {
    private SvnBranchResolver() {
    }

    @NotNull
    public static LogEntry2 resolve(@NotNull BranchName branch) {
        if (BranchName.HEAD.equals(branch)) {
            return LogEntry2.DEFAULT;
        }
        String full = branch.getFullName();
        String name;
        if (full.startsWith(BranchName.REMOTES)) {
            name = full.substring(BranchName.REMOTES.length());
            int slash = name.indexOf('/');
            if (slash >= 0 && !name.startsWith("tags/")) {
                name = name.substring(slash + 1);
            }
        } else if (full.startsWith(BranchName.HEADS)) {
            name = full.substring(BranchName.HEADS.length());
            if (name.equals("master")) {
                name = "trunk";
            }
            full = BranchName.REMOTES + "origin/" + name;
        } else {
            name = branch.getName();
        }
        if (name.equals("trunk")) {
            return new LogEntry2(LogEntry2.Kind.TRUNK, "trunk", full, "trunk");
        }
        if (name.startsWith("tags/")) {
            String tag = name.substring("tags/".length());
            return new LogEntry2(LogEntry2.Kind.TAG, tag, full, "tags/" + tag);
        }
        return new LogEntry2(LogEntry2.Kind.BRANCH, name, full, "branches/" + name);
    }
}
