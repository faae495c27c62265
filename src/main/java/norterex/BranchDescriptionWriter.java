package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Writes the description of a repository's checked-out branch ({@code branch.<name>.description}) with {@code git config}. */
final class BranchDescriptionWriter {
    /**
     * Warnings go here, including git's own message when the command fails.
     */
    private static final Logger LOG = LoggerFactory.getLogger("norterex.branch.description");

    private BranchDescriptionWriter() {
    }

    /** Sets the checked-out branch's description; an empty one removes it. Does nothing on a detached HEAD. */
    public static void setDescription(@NotNull GitFlowContext context, @NotNull String description) {
        BranchName branch = context.getHeadBranch();
        // A detached HEAD has no branch to hold a description, and only a local branch has a
        // branch.<name>.description key.
        if (branch == null || !branch.isLocal()) {
            return;
        }
        List<String> command = new ArrayList<>(List.of("git", "config"));
        String key = "branch." + branch.getName() + ".description";
        // An empty description removes the key instead of storing an empty value.
        if (description.isEmpty()) {
            command.addAll(List.of("--unset", key));
        } else {
            command.addAll(List.of(key, description));
        }
        try {
            Process process = new ProcessBuilder(command).directory(context.getPath().toFile()).redirectErrorStream(true).start();
            // The output is read to the end before waiting, so a process with a lot of output
            // cannot block on a full pipe. Errors are merged into it so the warning can show git's
            // message.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            int exitCode = process.waitFor();
            // exit code 5: --unset of a description that was not set
            if (exitCode != 0 && !(description.isEmpty() && exitCode == 5)) {
                LOG.warn("Cannot set the description of " + branch.getName() + ": " + output);
            }
        } catch (IOException e) {
            LOG.warn("Cannot set the description of " + branch.getName(), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; nothing is logged.
            Thread.currentThread().interrupt();
        }
    }
}
