/*
 * Reads and writes the flagged commit hashes stored in the repository's Git config under section
 * norterex, key flagged, opening the repository with JGit on each call. flag adds or removes the
 * selected commit's hash and saves only when the set changed, while getFlagged returns the stored
 * hashes. Open, read and write errors become an error message box or an empty set.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The flagged commits of a repository, kept in its config as {@code norterex.flagged} (one value per commit). */
final class FlagCommits {
    private FlagCommits() {
    }

    static boolean canFlag(@NotNull Selection selection) {
        // Both the commit and the repository key are required, because flag dereferences both.
        return selection.getCommitId() != null && selection.getKey() != null;
    }

    /** Flags ({@code flag}) or unflags the selected commit. */
    static void flag(@NotNull Selection selection, boolean flag, @NotNull UiContext window) {
        final Path path = Check.notNull(selection.getKey()).getPath();
        try (Repository repository = open(path)) {
            final StoredConfig config = repository.getConfig();
            // The LinkedHashSet drops repeated values and keeps the stored order, so existing
            // entries stay in place and a new hash is appended.
            final Set<String> flagged = new LinkedHashSet<>(Arrays.asList(config.getStringList("norterex", null, "flagged")));
            final String id = Check.notNull(selection.getCommitId()).getHash();
            // add and remove return false when nothing changes, for example when flagging an
            // already flagged commit, and then the config is not rewritten.
            if (flag ? flagged.add(id) : flagged.remove(id)) {
                config.setStringList("norterex", null, "flagged", flagged.stream().toList());
                config.save();
            }
        } catch (IOException | IllegalArgumentException e) {
            MessageBox.showError("dgFlagFailed", "Flag", "Could not store the flag of the commit: " + e.getMessage(), null, false, window);
        }
    }

    /** The ids of the flagged commits of the repository at {@code path}. */
    @NotNull
    static Set<String> getFlagged(@Nullable Path path) {
        try (Repository repository = open(path)) {
            return new LinkedHashSet<>(Arrays.asList(repository.getConfig().getStringList("norterex", null, "flagged")));
        } catch (IOException | IllegalArgumentException e) {
            // Failures to open or read give an empty set, so callers see no flagged commits.
            return Set.of();
        }
    }

    @NotNull
    private static Repository open(@Nullable Path path) throws IOException {
        // setMustExist(true) makes build throw when no Git directory is found from the path.
        return new FileRepositoryBuilder().findGitDir(path != null ? path.toFile() : null).setMustExist(true).build();
    }
}
