/*
 * Checks that a smudge filter set in the repository's config is applied when file contents are
 * read. The .gitattributes rule routes *.txt through filter "up", whose smudge command uppercases
 * with tr. The test reads a.txt through FilteredContentAccess from the index with and without
 * filtering, through BlobContentsSource for a commit, and through FileStateResolver for both sides
 * of a commit's change. It then swaps the smudge command for one that fails, and checks both the
 * reported error and the instance built with 1 in place of null.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentFilterTest {
    @TempDir
    Path tmp;

    @Test
    void smudgeFilterRunsOnTheBlobAndFailuresAreReported() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        Files.writeString(repo.resolve(".gitattributes"), "*.txt filter=up\n");
        GitTestRepos.git(repo, "add", ".gitattributes");
        GitTestRepos.git(repo, "commit", "-q", "-m", "filter");
        // The filter is configured only after the commit, so the stored blob stays "a\n" and only
        // filtered reads see "A\n".
        GitTestRepos.git(repo, "config", "filter.up.smudge", "tr a-z A-Z");
        final RepoConfig config = new RepositoryPool(() -> null, RepositoryConfig.DEFAULT).open(repo);
        final FilteredContentAccess access = new FilteredContentAccess(config, null, config.getLocator(), key -> null, new TaskRunner());
        final StreamConsumer text = in -> new String(in.readAllBytes(), StandardCharsets.UTF_8);
        final CommitId head = new CommitId(GitTestRepos.git(repo, "rev-parse", "HEAD"));

        assertEquals("A\n", access.readContent(Range.of("a.txt"), SideKind.INDEX, true, text));
        // the diff pane's source of the HEAD side gets the filter's output
        assertEquals("A\n", text.consume(new BlobContentsSource(access, Range.of("a.txt"), SideKind.ofCommit(head)).openStream()));
        // Passing false skips the filter and returns the raw blob.
        assertEquals("a\n", access.readContent(Range.of("a.txt"), SideKind.INDEX, false, text));
        final FilteredContentAccess cached = new FilteredContentAccess(config, 1, config.getLocator(), key -> null, new TaskRunner());
        assertEquals("A\n", cached.readContent(Range.of("a.txt"), SideKind.INDEX, true, text));

        // a compare of the last commit's change: both sides come through the filter
        Files.writeString(repo.resolve("a.txt"), "b\n");
        GitTestRepos.git(repo, "commit", "-q", "-am", "b");
        final CommitId next = new CommitId(GitTestRepos.git(repo, "rev-parse", "HEAD"));
        // The change runs from the commit holding "a" to the one holding "b". The assertions
        // expect the left stream to carry the older content and the right the newer, both
        // uppercased.
        final StreamsInfo streams = new FileStateResolver(new FileChange(Range.of("a.txt"), new RevisionSide(next), Range.of("a.txt"), new RevisionSide(head),
                ChangeKind.MODIFIED, PathKind.REGULAR_FILE, null, null, null, null, true, new RefKeyPath(new RepoKey(repo), Range.of("a.txt"))),
                new RepoKey(repo), DateFormat.getDateInstance()).resolve(access);
        assertEquals("A\n", text.consume(streams.leftFactory.openStream()));
        assertEquals("B\n", text.consume(streams.rightFactory.openStream()));

        // `false` exits non-zero, so every later smudge run fails.
        GitTestRepos.git(repo, "config", "filter.up.smudge", "false");
        final GitException2 e = assertThrows(GitException2.class, () -> access.readContent(Range.of("a.txt"), SideKind.INDEX, true, text));
        assertEquals("Failed to retrieve contents for a.txt", e.getMessage());
        // After the failure, the instance built with 1 is still expected to return the earlier
        // output "A\n".
        assertEquals("A\n", cached.readContent(Range.of("a.txt"), SideKind.INDEX, true, text));
    }
}
