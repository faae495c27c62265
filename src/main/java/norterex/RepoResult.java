/*
 * Reads which optional features a repository uses by checking its working tree, keeping them in an
 * EnumSet that has() queries; a regular .gitmodules file at the root marks submodules.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The features a repository was found to use. */
public final class RepoResult {
    private final Set<RepoFeature> features;

    private RepoResult(@NotNull Set<RepoFeature> features) {
        this.features = features;
    }

    @NotNull
    public static RepoResult read(@NotNull Path root, @NotNull Path gitDir) {
        Set<RepoFeature> features = EnumSet.noneOf(RepoFeature.class);
        // A missing .gitmodules, or a directory by that name, adds nothing, so has(SUBMODULES)
        // returns false.
        if (Files.isRegularFile(root.resolve(".gitmodules"))) {
            features.add(RepoFeature.SUBMODULES);
        }
        return new RepoResult(features);
    }

    public boolean has(@NotNull RepoFeature feature) {
        return features.contains(feature);
    }
}
