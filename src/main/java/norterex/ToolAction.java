/*
 * Launches the tool's command once for each repository the supplier returns, using that repository
 * as the working directory. Arguments are split on white space, and the two placeholders in each
 * argument are replaced by the repository's root path and name. The action is enabled only while
 * the supplier returns at least one repository.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

// runs a user-defined tool in each selected repository
public final class ToolAction extends ActionBase {

    private static final Logger log = LoggerFactory.getLogger("norterex.tools");

    private final ToolDef def;
    private final Supplier<Set<RepoRef2>> repos;

    public ToolAction(@NotNull ToolDef def, @NotNull Supplier<Set<RepoRef2>> repos) {
        super(def.getName());
        this.def = def;
        this.repos = repos;
    }

    @Override
    protected boolean isEnabledNow() {
        // Asks the supplier on each check, so the enabled state follows the current set.
        return !repos.get().isEmpty();
    }

    @Override
    protected void perform() {
        for (RepoRef2 repo : repos.get()) {
            final List<String> command = new ArrayList<>();
            command.add(def.getCommand());
            // Splitting happens before replacement, so a substituted path that contains spaces
            // stays a single argument: "-C ${repositoryRootPath}" gives "-C" and "/my repo". trim
            // avoids an empty first part.
            for (String argument : def.getArguments().trim().split("\\s+")) {
                if (!argument.isEmpty()) {
                    command.add(argument.replace("${repositoryRootPath}", repo.getPath().toString()).replace("${repositoryName}", repo.getName()));
                }
            }
            try {
                // Starts the process without waiting for it; inheritIO sends its output to this
                // process's console.
                new ProcessBuilder(command).directory(repo.getPath().toFile()).inheritIO().start();
            }
            catch (IOException e) {
                // A failure in one repository is logged and shown, and the loop continues with the
                // next repository.
                log.error("Could not run tool '" + def.getName() + "' in " + repo.getPath(), e);
                MessageBox.showError("dgToolFailed", "Tools", "Could not start the tool '" + def.getName() + "': " + e.getMessage(), null, false, null);
            }
        }
    }
}
