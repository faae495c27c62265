/*
 * Compiles a list of glob patterns to regular expressions once, then reports which glob, if any,
 * matches the last name of a path. The globs and their compiled patterns share indexes, so match
 * returns the glob text exactly as it was given.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** SVN ignore patterns (`svn:ignore`, `svn:global-ignores`): globs with `*`, `?` and `[...]` matched against a file's name. */
public final class IgnoreMatcher {
    private final List<String> globs;
    private final List<Pattern> patterns = new ArrayList<>();

    public IgnoreMatcher(@NotNull List<String> globs) {
        // The copy keeps the index pairing with the patterns even if the caller later changes its
        // list.
        this.globs = new ArrayList<>(globs);
        for (String glob : globs) {
            patterns.add(Pattern.compile(toRegex(glob)));
        }
    }

    /** The first pattern that matches the last segment of the path, null if none does. */
    @Nullable
    public String match(@NotNull String path) {
        // With no slash, lastIndexOf gives -1 and the whole path is the name; a trailing slash
        // gives an empty name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (int i = 0; i < patterns.size(); i++) {
            // matches() must cover the whole name, so "*.o" matches "a.o" but not "a.o.bak".
            if (patterns.get(i).matcher(name).matches()) {
                return globs.get(i);
            }
        }
        return null;
    }

    @NotNull
    private static String toRegex(@NotNull String glob) {
        StringBuilder regex = new StringBuilder();
        boolean inClass = false;
        for (char c : glob.toCharArray()) {
            // Inside brackets characters are copied raw up to and including the closing ']', so
            // "[a-z]" keeps its meaning as a regex range.
            if (inClass) {
                regex.append(c);
                inClass = c != ']';
            } else if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else if (c == '[') {
                regex.append(c);
                inClass = true;
            } else {
                // Every other character is quoted so that regex metacharacters such as '.' match
                // literally; "*.o" becomes ".*\Q.\E\Qo\E".
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return regex.toString();
    }
}
