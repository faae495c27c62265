/*
 * Matches paths whose name from PathMatcher.getName is exactly .gitattributes, ignoring the branch
 * and the directory flag.
 */
package norterex;

class GitAttributesFilter extends AttributeMatcher {
    @Override
    public boolean matches(BranchRef ref, String path, boolean isDirectory) {
        return ".gitattributes".equals(PathMatcher.getName(path));
    }
}
