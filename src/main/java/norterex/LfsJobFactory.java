package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A {@code git lfs} job of the LFS menu on the context's repository; {@link #commands} gives the arguments of each command to run (null: cancelled). */
abstract class LfsJobFactory extends RepoJobFactory {
    protected LfsJobFactory(@NotNull ActionEnvironment environment, @NotNull String text) {
        super((RepoEnvironment) environment, text);
    }

    @Nullable
    protected abstract List<List<String>> commands(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui);

    @Override
    @Nullable
    protected final Step ask(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final List<List<String>> commands = commands(repo, selection, ui);
        return commands == null ? null : (env, monitor) -> {
            for (List<String> args : commands) {
                new LfsCommand(env).run(args, monitor);
            }
            return null;
        };
    }

    /** The paths of the selected files. */
    @NotNull
    static List<String> selectedPaths(@NotNull SelectionModel selection) {
        final List<GitFileChange> files = selection.getSelectedFiles();
        return files.stream().map(file -> file.getPath().getPath()).collect(Collectors.toList());
    }

    /** The patterns .gitattributes hands to the LFS filter. */
    @NotNull
    static List<String> trackedPatterns(@NotNull Path workTree) {
        final List<String> patterns = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(workTree.resolve(".gitattributes"))) {
                if (line.contains("filter=lfs")) {
                    patterns.add(line.trim().split("\\s+")[0]);
                }
            }
        }
        catch (IOException ignored) {
            // no attributes: nothing tracked
        }
        return patterns;
    }

    /** Asks for a pattern (one of {@code choices}, or any when {@code editable}): the command {@code git lfs <command> <pattern>}, null when cancelled. */
    @Nullable
    static List<List<String>> askPattern(@NotNull String command, @NotNull String title, @NotNull List<String> choices, boolean editable, @NotNull UiContext ui) {
        final JobDialog dialog = new JobDialog("sgLfsPattern", title, "Enter the pattern of the files, e.g. *.bin.", title, ui);
        final List<String> values = (editable ? dialog.text("Pattern:", choices.isEmpty() ? "" : choices.get(0), choices) : dialog.choice("Pattern:", choices, 0)).ask();
        return values == null ? null : List.of(List.of(command, values.get(0)));
    }

    /** {@code git lfs <command> <path>} for each selected file. */
    abstract static class PerFile extends LfsJobFactory {
        @NotNull
        private final String command;

        protected PerFile(@NotNull ActionEnvironment environment, @NotNull String text, @NotNull String command) {
            super(environment, text);
            this.command = command;
        }

        @Override
        protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
            return !selection.getSelectedFiles().isEmpty();
        }

        @Override
        @NotNull
        protected List<List<String>> commands(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
            return selectedPaths(selection).stream().map(path -> List.of(command, path)).collect(Collectors.toList());
        }
    }
}
