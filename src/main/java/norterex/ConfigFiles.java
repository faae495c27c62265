package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.lib.ReflogReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Access to a repository's files through JGit: its config and its object database. */
public final class ConfigFiles implements AutoCloseable {

    private final Repository repository;
    private boolean ownsRepository;

    public ConfigFiles(@NotNull Repository repository) {
        this.repository = repository;
    }

    /** Opens the repository of the working tree {@code workTree} (its git directory {@code gitDir}, found when null); closing closes it. */
    @NotNull
    public static ConfigFiles open(@NotNull Path workTree, @Nullable Path gitDir, @NotNull ExecutionEnvironment environment) throws GitException2 {
        Path dir = gitDir != null ? gitDir : RepoConfig.findGitDir(workTree);
        if (dir == null) {
            throw new GitException2("'" + workTree + "' is not a Git repository."); //NON-NLS
        }
        try {
            ConfigFiles files = new ConfigFiles(new org.eclipse.jgit.storage.file.FileRepositoryBuilder()
                    .setGitDir(dir.toFile()).setWorkTree(workTree.toFile()).build());
            files.ownsRepository = true;
            return files;
        }
        catch (IOException | IllegalArgumentException e) {
            throw new GitException2("Can't open the repository '" + workTree + "': " + e.getMessage(), e); //NON-NLS
        }
    }

    /** Reads the repository's config file again. */
    public void load() throws GitException2 {
        try {
            ((FileBasedConfig)repository.getConfig()).load();
        }
        catch (IOException | org.eclipse.jgit.errors.ConfigInvalidException | ClassCastException e) {
            throw new GitException2("Can't read the config of '" + repository.getDirectory() + "': " + e.getMessage(), e); //NON-NLS
        }
    }

    /** Reads a single git config file (e.g. ~/.gitconfig); a missing file reads as empty. */
    @NotNull
    public static ConfigStore2 load(@NotNull Path file) {
        ConfigStore2 config = new ConfigStore2(new FileBasedConfig(file.toFile(), FS.DETECTED));
        config.load();
        return config;
    }

    @NotNull
    public static MessageDigest createDigest() {
        try {
            return MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The commits checked out in the linked worktrees of the repository (their HEADs). */
    @NotNull
    public static Set collectFiles(@NotNull RepoSource source) throws GitException2 {
        Set<CommitId> heads = new LinkedHashSet<>();
        Path worktrees = source.getCommonDir().resolve("worktrees");
        if (!Files.isDirectory(worktrees)) {
            return heads;
        }
        try (Repository repository = new org.eclipse.jgit.storage.file.FileRepositoryBuilder().setGitDir(source.getCommonDir().toFile()).build();
             java.util.stream.Stream<Path> dirs = Files.list(worktrees)) {
            for (Path head : (Iterable<Path>) dirs.map(dir -> dir.resolve("HEAD")).filter(Files::isRegularFile)::iterator) {
                String target = new String(Files.readAllBytes(head), StandardCharsets.UTF_8).trim();
                ObjectId id = target.startsWith("ref: ") ? repository.resolve(target.substring(5)) : ObjectId.isId(target) ? ObjectId.fromString(target) : null;
                if (id != null) {
                    heads.add(new CommitId(id.getName()));
                }
            }
        } catch (IOException e) {
            throw new GitException2("Can't read the worktrees of " + source.getRoot() + ": " + e.getMessage(), e);
        }
        return heads;
    }

    /** The directory shared by all worktrees of {@code gitDir} (its "commondir" file), else {@code gitDir} itself. */
    @NotNull
    public static Path getCommonDir(@NotNull Path gitDir) {
        Path commonDir = gitDir.resolve("commondir");
        if (!Files.isRegularFile(commonDir)) {
            return gitDir;
        }
        try {
            return gitDir.resolve(new String(Files.readAllBytes(commonDir), StandardCharsets.UTF_8).trim()).normalize();
        }
        catch (IOException e) {
            return gitDir;
        }
    }

    /** A person's time as git takes it for --date: seconds since the epoch and the zone's offset ("1700000000 +0100"). */
    @NotNull
    public static String formatDate(@NotNull Credentials2 person) {
        long millis = person.getDate().getTime();
        int offset = person.getTimeZone().getOffset(millis) / 60000;
        return String.format("%d %s%02d%02d", millis / 1000, offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
    }

    /** The commits HEAD pointed at, as its reflog records them. */
    @NotNull
    public static Set<CommitId> getReflogHeads(@NotNull Repository repository) {
        Set<CommitId> heads = new LinkedHashSet<>();
        try {
            ReflogReader reader = repository.getRefDatabase().getReflogReader(Constants.HEAD);
            if (reader != null) {
                for (ReflogEntry entry : reader.getReverseEntries()) {
                    if (!ObjectId.zeroId().equals(entry.getNewId())) {
                        heads.add(IdConverter.toCommitId(entry.getNewId()));
                    }
                }
            }
        }
        catch (IOException e) {
            // no readable reflog: no heads
        }
        return heads;
    }

    /** The entries of the ref's reflog, newest first, each as its commit and its message (for refs/stash: the stashes). */
    @NotNull
    public static List<ObjectRef> listRefs(@NotNull String refName, @NotNull ConfigFiles refs) {
        List<ObjectRef> entries = new ArrayList<>();
        try {
            ReflogReader reader = refs.repository.getRefDatabase().getReflogReader(refName);
            if (reader != null) {
                for (ReflogEntry entry : reader.getReverseEntries()) {
                    entries.add(new ObjectRef(IdConverter.toCommitId(entry.getNewId()), entry.getComment()));
                }
            }
        }
        catch (IOException e) {
            // no readable reflog: no entries
        }
        return entries;
    }

    /** The commits {@code ref} has pointed to, as its reflog remembers them (newest first); none without a reflog. */
    @NotNull
    public static List<CommitId> commitsOf(@NotNull BranchName ref, @NotNull ConfigFiles refs) {
        List<CommitId> commits = new ArrayList<>();
        try {
            ReflogReader reader = refs.getRepository().getRefDatabase().getReflogReader(ref.getFullName());
            if (reader != null) {
                for (ReflogEntry entry : reader.getReverseEntries()) {
                    if (!entry.getNewId().equals(ObjectId.zeroId()) && !commits.contains(IdConverter.toCommitId(entry.getNewId()))) {
                        commits.add(IdConverter.toCommitId(entry.getNewId()));
                    }
                }
            }
        }
        catch (IOException e) {
            // no reflog to read: no fork point candidates
        }
        return commits;
    }

    /** Whether the repository has replace refs (git replace), which change what commits look like. */
    public static boolean usesGitReplace(@NotNull Repository repository) {
        try {
            return !repository.getRefDatabase().getRefsByPrefix("refs/replace/").isEmpty();
        }
        catch (IOException e) {
            return false;
        }
    }

    @NotNull
    public Repository getRepository() {
        return repository;
    }

    @NotNull
    public ReadableConfig getConfig() {
        return new ReadableConfig(repository.getConfig());
    }

    /** Passes the content of a blob to the consumer and returns what it makes of it. */
    public static Object readBlob(@NotNull ObjectReader reader, @NotNull CommitId blobId, @NotNull StreamConsumer consumer) throws GitException2 {
        try (java.io.InputStream in = reader.open(IdConverter.toObjectId(blobId), org.eclipse.jgit.lib.Constants.OBJ_BLOB).openStream()) {
            return consumer.consume(in);
        }
        catch (IOException e) {
            throw new GitException2("Can't read blob " + blobId + ": " + e.getMessage(), e);
        }
    }

    /** Passes the content of the file at {@code path} in the commit's tree to the consumer. */
    public static Object readFile(@NotNull Range path, @NotNull CommitId commitId, @NotNull ObjectReader reader, @NotNull StreamConsumer consumer) throws GitException2 {
        try (org.eclipse.jgit.revwalk.RevWalk revWalk = new org.eclipse.jgit.revwalk.RevWalk(reader)) {
            org.eclipse.jgit.revwalk.RevTree tree = revWalk.parseTree(IdConverter.toObjectId(commitId));
            try (org.eclipse.jgit.treewalk.TreeWalk walk = org.eclipse.jgit.treewalk.TreeWalk.forPath(reader, path.getPath(), tree)) {
                if (walk == null) {
                    throw new GitException2("File '" + path + "' not found in " + commitId.getHash() + ".");
                }
                return readBlob(reader, IdConverter.toCommitId(walk.getObjectId(0)), consumer);
            }
        }
        catch (IOException e) {
            throw new GitException2("Can't read '" + path + "' of " + commitId.getHash() + ": " + e.getMessage(), e);
        }
    }

    /** Whether the object database lacks the blob. */
    public static boolean isMissing(@NotNull CommitId blobId, @NotNull ConfigFiles files) {
        try {
            return !files.repository.getObjectDatabase().has(IdConverter.toObjectId(blobId));
        }
        catch (IOException e) {
            return true;
        }
    }

    /** Like {@link #readBlob}, for callers that cannot handle a checked failure (a read failure is unexpected there). */
    public static Object withContent(@NotNull ConfigFiles files, @NotNull CommitId blobId, @NotNull StreamConsumer consumer) {
        try (ObjectReader reader = files.newObjectReader()) {
            return readBlob(reader, blobId, consumer);
        }
        catch (GitException2 e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The repository's working tree; null for a bare repository. */
    @Nullable
    public WorkingCopy getWorkingCopy() {
        return repository.isBare() ? null : new WorkingCopy(repository.getWorkTree().toPath());
    }

    /** A new tree walk over the object database; the caller closes it. */
    @NotNull
    public org.eclipse.jgit.treewalk.TreeWalk createTreeWalk() {
        return new org.eclipse.jgit.treewalk.TreeWalk(repository);
    }

    /** A new reader of the object database; the caller closes it. */
    @NotNull
    public ObjectReader newObjectReader() {
        return repository.newObjectReader();
    }

    /** Closes the repository if {@link #open} opened it; otherwise it belongs to whoever opened it. */
    @Override
    public void close() {
        if (ownsRepository) {
            repository.close();
        }
    }
}
