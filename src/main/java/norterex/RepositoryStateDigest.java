/*
 * Fingerprints the visible state of a repository's Git directory from the path and modification
 * time of each file listed there. Two fingerprints are equal exactly when their digest bytes
 * match, so an unchanged listing gives an equal object and a touched file gives a different one.
 */
package norterex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public class RepositoryStateDigest {
    private final byte[] digest;

    public static RepositoryStateDigest compute(final RepoConfig repository) {
        final Path repositoryPath = repository.getGitDir();

        final List<Path> fileNames = ProcessUtils.listFiles(repositoryPath);
        final Path fetchHead = repositoryPath.resolve("FETCH_HEAD");

        final MessageDigest digest = ConfigFiles.createDigest();
        for (final Path fileName : fileNames) {
            // Each path string goes in as UTF-8, so the digest also depends on the order in which
            // the files are listed.
            digest.update(PathUtils.toPathString(fileName).getBytes(StandardCharsets.UTF_8));

            // FETCH_HEAD contributes only its name, not its modification time
            if (fileName.equals(fetchHead)) {
                continue;
            }

            // Each time is hashed as its shortest two's-complement bytes; for example 1000 becomes
            // the two bytes 0x03 0xE8.
            digest.update(BigInteger.valueOf(PathUtils.getLastModified(fileName)).toByteArray());

        }
        return new RepositoryStateDigest(digest.digest());
    }

    private RepositoryStateDigest(final byte[] digest) {
        this.digest = digest;
    }

    @Override
    public boolean equals(final Object o) {
        // Requires the exact same class, so a subclass instance never equals one of this class.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        return Arrays.equals(digest, ((RepositoryStateDigest)o).digest);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(digest);
    }
}
