/*
 * Menu actions for submodules, one factory per Job. appliesTo decides whether the action is
 * offered, ask shows a dialog and turns its answers into a Step, and that step later runs the job
 * through SubmoduleCommand or, for the two SVN jobs, SvnSubmoduleReconfigurer. The submodule paths
 * come from parsing .gitmodules or the SVN modules file in the work tree.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The submodule jobs of the Repository menu (SubmoduleCommand): add one, or deinitialise, remove, sync or set the URL of one .gitmodules names;
 *  add a git-svn clone as an SVN submodule, or reconfigure one .gitsvnextmodules names (SvnSubmoduleReconfigurer). */
public final class SubmoduleFactory extends RepoJobFactory {
    public enum Job { ADD, DEINIT, REMOVE, SYNC, SET_URL, SVN_ADD, SVN_RECONFIGURE, SET_ACTIVE }

    /**
     * The texts are looked up by Job ordinal, so their order must match the enum; a new Job
     * without a text makes the constructor throw IndexOutOfBoundsException.
     */
    private static final List<String> TEXTS = List.of("Add Submodule...", "Deinitialise Submodule...", "Remove Submodule...", "Sync Submodule URL...", "Set Submodule URL...", "Add SVN Submodule...",
                                                     "Reconfigure SVN Submodule...", "Set Submodule Active...");
    private final Job job;

    public SubmoduleFactory(@NotNull ActionEnvironment environment, @NotNull Job job) {
        // The environment must be a RepoEnvironment, or the cast throws ClassCastException.
        super((RepoEnvironment) environment, TEXTS.get(job.ordinal()));
        this.job = job;
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        // Adding is always offered; every other job needs the modules file to name at least one
        // path, so a missing path key or an unreadable file hides the action.
        return job == Job.ADD || job == Job.SVN_ADD || !paths(repo.getRepoKey().getPath(), job == Job.SVN_RECONFIGURE ? SvnSubmodulesConfig.FILE_NAME : ".gitmodules").isEmpty();
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        // E.g. "Set Submodule URL..." gives the title "Set Submodule URL" and the button text
        // "Set".
        final String title = getText().replace("...", "");
        final JobDialog dialog = new JobDialog("sgSubmodule", title, job == Job.ADD ? "Enter the URL of the repository and the path of the submodule." : job == Job.SVN_ADD ? "Enter the path of the git-svn clone." : "Choose the submodule.", title.split(" ")[0], ui);
        // The URL or Active field is added before the path field, so it lands at index 0 and the
        // path is always the last value.
        if (job == Job.ADD || job == Job.SET_URL) {
            dialog.text("URL:", "", List.of());
        }
        if (job == Job.SET_ACTIVE) {
            dialog.choice("Active:", List.of("Yes", "No"), 0);
        }
        // Adding asks for a typed path; the other jobs choose among the listed submodules, with
        // the first one preselected.
        final List<String> values = (job == Job.ADD || job == Job.SVN_ADD ? dialog.text("Path:", "", List.of())
                                     : dialog.choice("Submodule:", paths(repo.getRepoKey().getPath(), job == Job.SVN_RECONFIGURE ? SvnSubmodulesConfig.FILE_NAME : ".gitmodules"), 0)).ask();
        // A null result ends the action without a step.
        if (values == null) {
            return null;
        }
        final Range path = Range.of(values.get(values.size() - 1));
        // SET_ACTIVE also gives two values, but its first is "Yes" or "No", so it is kept out of
        // URL parsing; single-value jobs get a null URL.
        final RemoteUrl url = values.size() > 1 && job != Job.SET_ACTIVE ? RemoteUrl.parse(values.get(0)) : null;
        return (env, monitor) -> {
            final SubmoduleCommand command = new SubmoduleCommand(env.getRepoKey(), env, env.getRepoConfig(), env.getRenameSupport());
            switch (job) {
                case ADD -> command.addSubmodule(path, url, null, monitor);
                case DEINIT -> command.deinitSubmodule(path, monitor);
                case REMOVE -> command.removeSubmodule(path, monitor);
                case SYNC -> command.syncSubmodule(path, monitor);
                case SET_URL -> command.setSubmoduleUrl(path, url, monitor);
                // This must match the "Yes" choice text offered above.
                case SET_ACTIVE -> command.setActive(path, values.get(0).equals("Yes"));
                // Reached only by SVN_ADD and SVN_RECONFIGURE.
                default -> {
                    // The repository is disposed in finally, even when the reconfigurer throws.
                    final GitRepository root = GitRepository.open(env.getPath().toFile(), null, null);
                    try {
                        final SvnSubmoduleReconfigurer svn = new SvnSubmoduleReconfigurer(root);
                        svn.setAdding(job == Job.SVN_ADD);
                        // A new SVN submodule uses the entered path as both its name and its path;
                        // reconfiguring only sets the target path.
                        if (job == Job.SVN_ADD) {
                            svn.setName(path.getPath());
                            svn.setPath(path.getPath());
                        } else {
                            svn.setTargetPath(path.getPath());
                        }
                        svn.run(CommandProgress.NONE);
                    } finally {
                        root.dispose();
                    }
                }
            }
            return null;
        };
    }

    /** The paths of the submodules the repository's .gitmodules names. */
    @NotNull
    static List<String> paths(@NotNull Path workTree) {
        return paths(workTree, ".gitmodules");
    }

    /** The paths of the submodules that file of the repository (.gitmodules, .gitsvnextmodules) names. */
    @NotNull
    static List<String> paths(@NotNull Path workTree, @NotNull String file) {
        final List<String> paths = new ArrayList<>();
        final FileBasedConfig modules = new FileBasedConfig(new File(workTree.toFile(), file), FS.DETECTED);
        try {
            // An I/O failure or a malformed file gives an empty list instead of an error.
            modules.load();
        }
        catch (IOException | ConfigInvalidException e) {
            return paths;
        }
        // Each [submodule "name"] section counts once; sections without a path key are skipped.
        for (String name : modules.getSubsections("submodule")) {
            final String path = modules.getString("submodule", name, "path");
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }
}
