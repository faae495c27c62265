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

/** The submodule jobs of the Repository menu (SubmoduleCommand): add one, or deinitialise, remove, sync or set the URL of one .gitmodules names. */
public final class SubmoduleFactory extends RepoJobFactory {
    public enum Job { ADD, DEINIT, REMOVE, SYNC, SET_URL }

    private static final List<String> TEXTS = List.of("Add Submodule...", "Deinitialise Submodule...", "Remove Submodule...", "Sync Submodule URL...", "Set Submodule URL...");
    private final Job job;

    public SubmoduleFactory(@NotNull ActionEnvironment environment, @NotNull Job job) {
        super((RepoEnvironment) environment, TEXTS.get(job.ordinal()));
        this.job = job;
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return job == Job.ADD || !paths(repo.getRepoKey().getPath()).isEmpty();
    }

    @Override
    @Nullable
    protected Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final String title = getText().replace("...", "");
        final JobDialog dialog = new JobDialog("sgSubmodule", title, job == Job.ADD ? "Enter the URL of the repository and the path of the submodule." : "Choose the submodule.", title.split(" ")[0], ui);
        if (job == Job.ADD || job == Job.SET_URL) {
            dialog.text("URL:", "", List.of());
        }
        final List<String> values = (job == Job.ADD ? dialog.text("Path:", "", List.of()) : dialog.choice("Submodule:", paths(repo.getRepoKey().getPath()), 0)).ask();
        if (values == null) {
            return null;
        }
        final Range path = Range.of(values.get(values.size() - 1));
        final RemoteUrl url = values.size() > 1 ? RemoteUrl.parse(values.get(0)) : null;
        return (env, monitor) -> {
            final SubmoduleCommand command = new SubmoduleCommand(env.getRepoKey(), env, env.getRepoConfig(), env.getRenameSupport());
            switch (job) {
                case ADD -> command.addSubmodule(path, url, null, monitor);
                case DEINIT -> command.deinitSubmodule(path, monitor);
                case REMOVE -> command.removeSubmodule(path, monitor);
                case SYNC -> command.syncSubmodule(path, monitor);
                case SET_URL -> command.setSubmoduleUrl(path, url, monitor);
            }
            return null;
        };
    }

    /** The paths of the submodules the repository's .gitmodules names. */
    @NotNull
    static List<String> paths(@NotNull Path workTree) {
        final List<String> paths = new ArrayList<>();
        final FileBasedConfig modules = new FileBasedConfig(new File(workTree.toFile(), ".gitmodules"), FS.DETECTED);
        try {
            modules.load();
        }
        catch (IOException | ConfigInvalidException e) {
            return paths;
        }
        for (String name : modules.getSubsections("submodule")) {
            final String path = modules.getString("submodule", name, "path");
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }
}
