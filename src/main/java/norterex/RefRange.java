package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The refs of a repository read at one moment, each with the commit it points to (tags peeled). */
public final class RefRange {
    private final @NotNull Map<BranchName, CommitId> commits;
    private final long duration;

    private RefRange(@NotNull Map<BranchName, CommitId> commits, long duration) {
        this.commits = commits;
        this.duration = duration;
    }

    public static @NotNull RefRange of(@NotNull ConfigFiles configFiles, boolean includeSymbolic) {
        return read(configFiles.getRepository(), includeSymbolic);
    }

    /** Reads all refs, sorted by name; {@code includeSymbolic} adds HEAD and the other symbolic refs. */
    public static @NotNull RefRange read(@NotNull Repository repository, boolean includeSymbolic) {
        long start = System.currentTimeMillis();
        Map<BranchName, CommitId> commits = new LinkedHashMap<>();
        try {
            if (includeSymbolic) {
                Ref head = repository.exactRef("HEAD");
                if (head != null) {
                    put(commits, repository, head);
                }
            }
            for (Ref ref : repository.getRefDatabase().getRefs()) {
                if (includeSymbolic || !ref.isSymbolic()) {
                    put(commits, repository, ref);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Can't read the refs of " + repository.getDirectory(), e);
        }
        return new RefRange(Collections.unmodifiableMap(commits), System.currentTimeMillis() - start);
    }

    private static void put(Map<BranchName, CommitId> commits, Repository repository, Ref ref) throws IOException {
        Ref peeled = ref.isPeeled() ? ref : repository.getRefDatabase().peel(ref);
        ObjectId id = peeled.getPeeledObjectId() != null ? peeled.getPeeledObjectId() : peeled.getObjectId();
        commits.put(new BranchName(ref.getName()), id != null ? IdConverter.toCommitId(id) : null);
    }

    /** All refs that were read, sorted by name. */
    public @NotNull Set<BranchName> getRefs() {
        return commits.keySet();
    }

    /** The commit the ref points to, or {@code null} if it was not read or points to nothing. */
    public @Nullable CommitId getCommitId(@NotNull BranchName ref) {
        return commits.get(ref);
    }

    /** Those of {@code refs} ({@link BranchName}s) that were read with a commit. */
    public @NotNull List<BranchName> filter(@NotNull Collection refs) {
        List<BranchName> result = new ArrayList<>();
        for (Object ref : refs) {
            if (commits.get(ref) != null) {
                result.add((BranchName) ref);
            }
        }
        return result;
    }

    /** How long reading the refs took, in milliseconds. */
    public long getDuration() {
        return duration;
    }
}
