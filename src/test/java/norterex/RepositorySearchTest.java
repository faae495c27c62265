/*
 * Builds a top repository with a registered submodule sub and an unregistered repository inside
 * it, plus one deep under plain folders. It then checks that searchFrom reports exactly top,
 * top/sub and plain/folder/deep.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositorySearchTest {
    @TempDir
    Path tmp;

    @Test
    void searchFindsRepositoriesBelowFoldersAndTheirSubmodulesOnly() throws Exception {
        GitTestRepos.repository(tmp.resolve("top"));
        GitTestRepos.repository(tmp.resolve("top/sub"));
        GitTestRepos.repository(tmp.resolve("top/not-a-submodule"));
        // Only sub is listed in .gitmodules, so not-a-submodule inside top must be skipped.
        Files.writeString(tmp.resolve("top/.gitmodules"), "[submodule \"sub\"]\n\tpath = sub\n\turl = ../sub\n");
        GitTestRepos.repository(tmp.resolve("plain/folder/deep"));
        final List<Path> found = new ArrayList<>();
        new RepositorySearch(new RepositoryLocator()) {
            @Override
            protected void onRepositoryFound(FoundRepository repository) {
                found.add(tmp.relativize(repository.getPath()));
            }
        }.searchFrom(tmp, ProgressMonitor2.NONE, CancelFlag.NONE);
        // Sorting makes the assertion independent of traversal order.
        found.sort(null);
        assertEquals(List.of(Path.of("plain/folder/deep"), Path.of("top"), Path.of("top/sub")), found);
    }
}
