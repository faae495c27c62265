/*
 * Asks the locator for git's version. It throws a GitException2, with details pointing to the
 * preferences, when git reports no version or a version below MIN_VERSION. Versions are compared
 * part by part as numbers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// checks that the configured git runs and is recent enough
public final class GitExecutableValidator {

    public static final String MIN_VERSION = "2.25.0";

    private GitExecutableValidator() {
    }

    public static void validate(@NotNull RepoLocator git, @Nullable UiContext uiContext) throws GitException2 {
        String version = git.getGitVersion();
        if (version == null) {
            throw new GitException2("The Git executable '" + git.getCommand() + "' could not be run.",
                    "Please select a valid Git executable in the preferences.");
        }
        if (compareVersions(version, MIN_VERSION) < 0) {
            throw new GitException2("Git " + version + " is too old.",
                    "Please select Git " + MIN_VERSION + " or newer in the preferences.");
        }
    }

    // compares dotted versions numerically ("2.9.1" < "2.25.0"); trailing text like ".windows.1" is ignored
    public static int compareVersions(@NotNull String a, @NotNull String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        // A missing part counts as 0, so "2.25" equals "2.25.0", and the first part that differs
        // decides. Example: "2.9.1" against "2.25.0" gives 2=2, then 9<25, so the result is
        // negative.
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? number(left[i]) : 0;
            int r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int number(@NotNull String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // Only a part's leading digits count, and at most nine are parsed, which keeps parseInt
        // within int range. "1rc" counts as 1, and "rc1" counts as 0.
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, Math.min(end, 9)));
    }
}
