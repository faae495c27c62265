package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/** Access to a repository's files through JGit: its config and its object database. */
public final class ConfigFiles implements AutoCloseable {

    private final Repository repository;

    public ConfigFiles(@NotNull Repository repository) {
        this.repository = repository;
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

    /** Nothing to release: the repository belongs to whoever opened it. */
    @Override
    public void close() {
    }
}
