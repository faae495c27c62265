/*
 * Holds what one rename detector was working on and writes it as text lines into a dump builder.
 * The lines give the detector's class, whether its tree is read-only, the scan range, the
 * visited-path count and the candidates.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Describes, for the dump of a failed rename detection, where the candidates came from. */
final class RenameCandidateSource implements DetailsAppender {
    private final @NotNull RenameDetector3 owner;
    private final @NotNull EntryTree tree;
    private final @NotNull List<LocalEntry> candidates;
    private final @NotNull ScanScope range;
    /**
     * A raw Set: only its size is used, and null leaves the visited-paths line out of the dump.
     */
    private final @Nullable Set visitedPaths;

    RenameCandidateSource(@NotNull RenameDetector3 owner, @NotNull EntryTree tree, @NotNull List<LocalEntry> candidates,
                          @NotNull ScanScope range, @Nullable Set visitedPaths) {
        this.owner = owner;
        this.tree = tree;
        this.candidates = candidates;
        this.range = range;
        this.visitedPaths = visitedPaths;
    }

    @Override
    public void appendDetails(StringBuilder builder) {
        builder.append("Detector: ").append(owner.getClass().getSimpleName())
               .append(", tree read-only: ").append(tree.isReadOnly()).append('\n');
        builder.append("Scan range: ").append(range).append('\n');
        if (visitedPaths != null) {
            builder.append("Visited paths: ").append(visitedPaths.size()).append('\n');
        }
        // The count line comes before the entries; each candidate is then written with its
        // toString, indented by two spaces, one per line.
        builder.append("Candidates (").append(candidates.size()).append("):\n");
        for (LocalEntry entry : candidates) {
            builder.append("  ").append(entry).append('\n');
        }
    }
}
