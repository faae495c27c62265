package norterex;

/** Decides whether a file of a ref's tree is one of the files a scan looks for (e.g. .gitignore). */
abstract class AttributeMatcher {
    public abstract boolean matches(BranchRef ref, String path, boolean isDirectory);
}
