/*
 * Attribute matcher that rejects every path, branch and entry type.
 */
package norterex;

class NeverMatchFilter extends AttributeMatcher {
    @Override
    public boolean matches(BranchRef ref, String path, boolean isDirectory) {
        return false;
    }
}
