/*
 * Matches paths named exactly .gitignore, ignoring the branch and the directory flag.
 */
package norterex;

class GitIgnoreFilter extends AttributeMatcher {
    @Override
    public boolean matches(BranchRef ref, String path, boolean isDirectory) {
        return ".gitignore".equals(PathMatcher.getName(path));
    }
}
