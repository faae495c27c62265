/*
 * Holds a per-command set of regular expressions for recognising known output messages, plus an
 * output key and a flag store used for suppression. Factory methods combine shared pattern groups:
 * default, pull, rebase, checkout and push. Some patterns are also marked as hints. match reports
 * a whole-message match along with its hint flag.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OutputMessageRules {

    private final String outputKey;
    private final FlagStore suppressions;
    /**
     * Every hint pattern is also in patterns; hintPatterns only marks them and relies on the very
     * same Pattern object being stored in both sets.
     */
    private final Set patterns;
    private final Set hintPatterns;

    /**
     * Checkout rules are the default patterns plus the rebase conflict hints and the
     * overwritten-local-changes pattern.
     */
    public static OutputMessageRules createForCheckout(String templateId, FlagStore store) {
        OutputMessageRules rules = OutputMessageRules.createDefault(templateId, store);
        OutputMessageRules.addCheckoutPatterns(rules);
        return rules;
    }
    
    public static OutputMessageRules createForRebase(@NotNull String repoId, @NotNull FlagStore store) {
        OutputMessageRules rules = OutputMessageRules.createDefault(repoId, store);
        OutputMessageRules.addRebasePatterns(rules);
        return rules;
    }

    /**
     * Push rules skip the default patterns; both push patterns are hints, and forCommit adds the
     * checkout patterns too.
     */
    public static OutputMessageRules createForPush(@NotNull String repoId, @NotNull FlagStore store, boolean forCommit) {
        OutputMessageRules rules = new OutputMessageRules(repoId, store);
        rules.addHintPattern("failed to push some refs to '.+'");
        rules.addHintPattern("'.+' rejected \\(non-fast-forward\\)");
        if (forCommit) {
            OutputMessageRules.addCheckoutPatterns(rules);
        }
        return rules;
    }
    
    public static OutputMessageRules createDefault(@NotNull String repoId, @NotNull FlagStore store) {
        OutputMessageRules rules = new OutputMessageRules(repoId, store);
        rules.addPattern("refname '.*' is ambiguous\\.");
        rules.addPattern("(LF|CR|CRLF) will be replaced by (LF|CR|CRLF) in .*\\.");
        return rules;
    }
    
    /**
     * Pull rules add the divergence, ahead, behind and fast-forward status lines as plain
     * patterns, plus the rebase hints, but not the default patterns.
     */
    public static OutputMessageRules createForPull(@NotNull String repoId, @NotNull FlagStore store) {
        OutputMessageRules rules = new OutputMessageRules(repoId, store);
        rules.addPattern("Branches '.+' and '.+' have diverged\\.");
        rules.addPattern("And local branch '.+' is ahead of '.+'\\.");
        rules.addPattern("And local branch '.+' is behind of '.+'\\.");
        rules.addPattern("And branch '.+' may be fast-forwarded\\.");
        OutputMessageRules.addRebasePatterns(rules);
        return rules;
    }

    private OutputMessageRules(@NotNull String id, @NotNull FlagStore store) {
        this.patterns = new HashSet();
        this.hintPatterns = new HashSet();
        this.outputKey = id;
        this.suppressions = store;
    }

    /**
     * Example: id "pull" gives "output.pull", and showResult appends ".<unknown>" to it for
     * output-less commands.
     */
    @NotNull
    public String getOutputKey() {
        String string = "output." + this.outputKey;
        return string;
    }

    @NotNull
    public FlagStore getSuppressions() {
        FlagStore store = this.suppressions;
        return store;
    }
    
    /**
     * Uses matches(), so a pattern must cover the whole message: "Patch failed at 0001 x" matches
     * "Patch failed at .*", but the same text with a leading prefix does not. If several patterns
     * match, HashSet order decides which one is returned. Returns null when none match.
     */
    @Nullable
    public ConfirmActionPair match(String message) {
        for (Pattern pattern : (Set<Pattern>) this.patterns) {
            if (pattern.matcher(message).matches()) {
                return new ConfirmActionPair(pattern.pattern(), this.hintPatterns.contains(pattern));
            }
        }
        return null;
    }

    /**
     * Pattern does not override equals, so adding the same rule text twice would store two
     * separate entries.
     */
    private Pattern addPattern(String rule) {
        Pattern pattern = Pattern.compile(rule);
        this.patterns.add(pattern);
        return pattern;
    }
    
    private void addHintPattern(String rule) {
        Pattern pattern = this.addPattern(rule);
        this.hintPatterns.add(pattern);
    }

    /**
     * Checkout includes every rebase hint; its overwritten-files line is a plain pattern, not a
     * hint.
     */
    private static void addCheckoutPatterns(OutputMessageRules rules) {
        OutputMessageRules.addRebasePatterns(rules);
        rules.addPattern("Your local changes to the following files would be overwritten by checkout\\:");
    }

    private static void addRebasePatterns(OutputMessageRules rules) {
        rules.addHintPattern("could not apply .*");
        rules.addHintPattern("Cherry-picking failed because of conflicts\\.");
        rules.addHintPattern("Failed to merge in the changes\\.");
        rules.addHintPattern("Patch failed at .*");
        rules.addHintPattern("Resolve all conflicts manually, mark them as resolved with");
        rules.addHintPattern("\"git add/rm <conflicted_files>\", then run \"git rebase --continue\".");
        rules.addHintPattern("hint\\: Use \\'git am --show-current-patch\\' to see the failed patch");
        rules.addHintPattern("You can instead skip this commit\\: run \"git rebase --skip\".");
        rules.addHintPattern("To abort and get back to the state before \"git rebase\", run \"git rebase --abort\".");
    }
}
