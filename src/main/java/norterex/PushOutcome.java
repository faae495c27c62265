/*
 * Collects the result of a push while git runs. As a monitor it receives stdout and stderr lines
 * and records each reported ref's summary. Refs flagged '!' are marked rejected with a message,
 * progress lines become progress on the command result, and other lines pass to the wrapped
 * monitor. After the process exits, finish takes the exit code, and check then reports rejections
 * as a failure or a warning.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads what `git push --porcelain --progress` prints: the ref lines on stdout
 * (`<flag>\t<from>:<to>\t<summary>`), progress and remote messages on stderr.
 */
final class PushOutcome implements PushResult, ProgressMonitor3 {
    /**
     * Group 1 is the phase name, and groups 3 and 4 are the done and total counts. The percentage
     * in group 2 is not used.
     */
    private static final Pattern PROGRESS = Pattern.compile("^([A-Za-z][A-Za-z ]*):\\s+(\\d+)% \\((\\d+)/(\\d+)\\).*");

    private final boolean withLease;
    private final ProgressMonitor3 monitor;
    private final CommandResult result;
    private final Map<String, String> refStatuses = new LinkedHashMap<>();
    private final Set<String> rejectedRefs = new LinkedHashSet<>();
    private final List<String> messages = new ArrayList<>();
    private String remoteName;
    private int exitCode;

    PushOutcome(boolean withLease, @NotNull ProgressMonitor3 monitor, @NotNull CommandResult result) {
        this.withLease = withLease;
        this.monitor = monitor;
        this.result = result;
    }

    /** Takes the exit code of git; fails when git could not push at all (no ref was reported). */
    @NotNull
    PushOutcome finish(int exitCode) throws GitException2 {
        this.exitCode = exitCode;
        // A non-zero exit with no ref line means nothing was pushed at all. When some ref lines
        // arrived, the exit code is only stored, and rejections are left to check and hasErrors.
        if (exitCode != 0 && refStatuses.isEmpty()) {
            throw new GitException2("Push failed.", messages.isEmpty() ? null : String.join("\n", messages));
        }
        return this;
    }

    /** Reports the refs the remote rejected: fails with them when {@code fail}, else adds them to the command as a warning. */
    static void check(@NotNull PushResult result, @NotNull GitCommand2 command, boolean fail) throws GitException2 {
        if (result.getRejectedRefs().isEmpty()) {
            return;
        }
        // Example: remote origin rejecting refs/heads/a and refs/heads/b gives "The remote
        // 'origin' rejected refs/heads/a, refs/heads/b."
        String message = "The remote '" + result.getRemoteName() + "' rejected " + String.join(", ", result.getRejectedRefs()) + ".";
        if (fail) {
            throw new GitException2(message, String.join("\n", result.getMessages()));
        }
        command.addWarning(message);
    }

    /** Whether a ref was rejected or git failed. */
    boolean hasErrors() {
        return exitCode != 0 || !rejectedRefs.isEmpty();
    }

    @Override
    public Map getRefStatuses() {
        return Collections.unmodifiableMap(refStatuses);
    }

    @Override
    public Set getRejectedRefs() {
        return Collections.unmodifiableSet(rejectedRefs);
    }

    @Override
    public List getMessages() {
        return Collections.unmodifiableList(messages);
    }

    @Override
    public String getRemoteName() {
        return remoteName;
    }

    @Override
    public void showExecutedCommand(@Nullable Path workingPath, @NotNull List args) {
        monitor.showExecutedCommand(workingPath, args);
    }

    @Override
    public void onInfo(@NotNull String message) {
        monitor.onInfo(message);
    }

    @Override
    public void onOutput(@NotNull String line) {
        // Each 'To <remote>' line names the remote that the following ref lines belong to. The
        // last such line wins, and the line itself is not forwarded.
        if (line.startsWith("To ")) {
            remoteName = line.substring(3).trim();
            return;
        }
        // "Done" and any line without a tab right after a one-character flag are not ref lines, so
        // they pass through unchanged.
        if (line.equals("Done") || line.length() < 2 || line.charAt(1) != '\t') {
            monitor.onOutput(line);
            return;
        }
        char flag = line.charAt(0);
        // Example: "!\trefs/heads/a:refs/heads/a\t[rejected] (non-fast-forward)" gives flag '!',
        // target refs/heads/a and summary "[rejected] (non-fast-forward)". A part without ':' is
        // used as the target itself.
        String[] parts = line.substring(2).split("\t", 2);
        String[] refs = parts[0].split(":", 2);
        String target = refs.length > 1 ? refs[1] : refs[0];
        String summary = parts.length > 1 ? parts[1] : "";
        refStatuses.put(target, summary);
        if (flag == '!') {
            rejectedRefs.add(target);
            String message = "Rejected " + target + ": " + summary;
            // With lease, a "stale info" rejection gets an explanation that the remote branch
            // moved since the last fetch.
            if (withLease && summary.contains("stale info")) {
                message += " (the remote branch has changed since it was last fetched)";
            }
            messages.add(message);
            monitor.onError(message);
        } else {
            monitor.onOutput(line);
        }
    }

    @Override
    public void onError(@NotNull String line) {
        Matcher matcher = PROGRESS.matcher(line.trim());
        if (matcher.matches()) {
            result.setText(matcher.group(1));
            // Example: "Writing objects:  40% (2/5)" sets the text to "Writing objects" and the
            // progress to 2 of 5. The total is at least 1, so a 0/0 line never sets a zero total.
            result.setProgress(Long.parseLong(matcher.group(3)), Math.max(1, Long.parseLong(matcher.group(4))));
            return;
        }
        // Other stderr lines are kept as messages, so they become the details of the failures
        // raised by finish and check.
        messages.add(line);
        monitor.onError(line);
    }

    @Override
    public void onDone() {
        monitor.onDone();
    }
}
