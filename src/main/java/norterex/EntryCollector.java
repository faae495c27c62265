package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The roots of a Mercurial repository's unpublished (draft and secret) commits, read from .hg/store/phaseroots. */
final class EntryCollector {
    private final Path phaseRoots;

    private EntryCollector(@NotNull Path phaseRoots) {
        this.phaseRoots = phaseRoots;
    }

    @NotNull
    static EntryCollector of(@NotNull RepoGraph graph) {
        return new EntryCollector(RepoGraph.storeDir(graph.getRoot()).resolve("store/phaseroots"));
    }

    /** The {@link CommitId}s listed in phaseroots ("<phase> <node>" per line); empty when all commits are public. */
    @NotNull
    List<CommitId> getEntries() {
        List<CommitId> entries = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(phaseRoots, StandardCharsets.US_ASCII)) {
                String[] parts = line.trim().split(" ");
                if (parts.length == 2 && !"0".equals(parts[0])) {
                    entries.add(new CommitId(parts[1]));
                }
            }
        } catch (IOException ex) {
            // no phaseroots file: every commit is public
        }
        return entries;
    }
}
