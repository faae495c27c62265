package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Stage: adds the working-tree changes of the selected files to the Index ({@code git add}, {@code git rm} for missing files). */
public final class StageFactory extends FileJobFactory {
    private static final ConflictMarkerDetector MARKERS = new ConflictMarkerMatcher();

    public StageFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Stage");
    }

    @Override
    protected boolean applies(@NotNull GitFileChange file) {
        return file.getChangeKind() != ChangeKind.UNCHANGED;
    }

    @Override
    protected void start(@NotNull RepoKey repo, @NotNull List<GitFileChange> files) {
        for (GitFileChange file : files) {
            if (file.getObjectKind() == ObjectKind.CONFLICTED && hasConflictMarkers(repo.getPath().resolve(file.getPath().getPath()))
                && new ConfirmDialog("dgStageConflictMarkers", "Stage", "'" + file.getPath().getPath() + "' still contains conflict markers.",
                                     "Do you want to stage it anyway and mark its conflict as resolved?", "Stage", true,
                                     environment.getUiContext()).open() != ConfirmDialog.OK) {
                return;
            }
        }
        // the selected untracked (even ignored) files are added too
        submit(repo, (env, monitor, result) -> {
            new StageCommand(env.getRepoKey(), env, env.getRepoConfig(), env.getTempFiles()).stageChanges(paths(files), true, true, monitor, result);
            return null;
        });
    }

    /** Whether the file has a whole conflict block: start marker, separator and end marker. */
    static boolean hasConflictMarkers(@NotNull Path file) {
        int state = 0;
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.ISO_8859_1)) {
                if (state == 0 && MARKERS.isStartMarker(line) || state == 1 && MARKERS.isSeparator(line)) {
                    state++;
                }
                else if (state == 2 && MARKERS.isEndMarker(line)) {
                    return true;
                }
            }
        }
        catch (IOException e) {
            return false;
        }
        return false;
    }
}
