package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jgit.ignore.FastIgnoreRule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ignore patterns of one file (gitignore syntax) for the directory it applies to, on top of the rules of the
 * directories above. The last matching pattern decides; deeper files take precedence over the ones above.
 */
final class IgnoreRules {
    private final RuleSource source;
    private final Range directory;
    private final List<FastIgnoreRule> rules;
    @Nullable
    private final IgnoreRules parent;
    private final boolean ignoreCase;

    private IgnoreRules(@NotNull RuleSource source, @NotNull Range directory, @NotNull List<FastIgnoreRule> rules, @Nullable IgnoreRules parent, boolean ignoreCase) {
        this.source = source;
        this.directory = directory;
        this.rules = rules;
        this.parent = parent;
        this.ignoreCase = ignoreCase;
    }

    /** the repository-wide rules: the global excludes file, then .git/info/exclude */
    @NotNull
    static IgnoreRules load(@NotNull Path excludeFile, @Nullable Path globalExcludes, boolean ignoreCase) throws IOException {
        IgnoreRules global = globalExcludes != null ? load(globalExcludes, RuleSource.GLOBAL, Range.ROOT, null, ignoreCase) : null;
        IgnoreRules exclude = load(excludeFile, RuleSource.EXCLUDE, Range.ROOT, global, ignoreCase);
        if (exclude != null) {
            return exclude;
        }
        return global != null ? global : new IgnoreRules(RuleSource.EXCLUDE, Range.ROOT, new ArrayList<>(), null, ignoreCase);
    }

    /** the rules of the file for directory {@code key}, or null if the file does not exist */
    @Nullable
    static IgnoreRules load(@NotNull Path file, @NotNull RuleSource source, @NotNull Range key, @Nullable IgnoreRules base, boolean ignoreCase) throws IOException {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        return new IgnoreRules(source, key, parse(Files.readAllLines(file, StandardCharsets.UTF_8), ignoreCase), base, ignoreCase);
    }

    /** the patterns of a sparse-checkout file (a match means: the path is checked out); empty if there is no file */
    @NotNull
    static IgnoreRules loadSparse(@NotNull Path file, @NotNull RuleSource source, @NotNull Range key, @Nullable IgnoreRules base, boolean ignoreCase) throws IOException {
        IgnoreRules rules = load(file, source, key, base, ignoreCase);
        return rules != null ? rules : new IgnoreRules(source, key, new ArrayList<>(), base, ignoreCase);
    }

    static boolean isIgnored(@NotNull Range path, boolean isDirectory, @Nullable IgnoreRules rules) {
        for (IgnoreRules level = rules; level != null; level = level.parent) {
            Boolean result = level.match(path, isDirectory);
            if (result != null) {
                return result;
            }
        }
        return false;
    }

    // the decision of the last matching pattern of this file, or null if none matches
    @Nullable
    private Boolean match(@NotNull Range path, boolean isDirectory) {
        Range relative = path.relativeTo(directory);
        if (relative == null || relative.isRoot()) {
            return null;
        }
        String text = ignoreCase ? relative.getPath().toLowerCase(Locale.ROOT) : relative.getPath();
        for (int i = rules.size() - 1; i >= 0; i--) {
            FastIgnoreRule rule = rules.get(i);
            if (rule.isMatch(text, isDirectory, true)) {
                return rule.getResult();
            }
        }
        return null;
    }

    private static List<FastIgnoreRule> parse(List<String> lines, boolean ignoreCase) {
        List<FastIgnoreRule> rules = new ArrayList<>();
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            FastIgnoreRule rule = new FastIgnoreRule(ignoreCase ? line.toLowerCase(Locale.ROOT) : line);
            if (!rule.isEmpty()) {
                rules.add(rule);
            }
        }
        return rules;
    }

    @Override
    public String toString() {
        return source + " rules for '" + directory + "' (" + rules.size() + ")";
    }
}
