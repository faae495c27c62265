// Stands in for the svngitkit authors map: SVN user names to Git "Name <email>" identities (git svn's authors file).
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AuthorsMapping {
    public static final AuthorsMapping EMPTY = new AuthorsMapping(Collections.emptyMap());

    private final Map<String, String> authors;

    public AuthorsMapping(@NotNull Map<String, String> authors) {
        this.authors = Collections.unmodifiableMap(new LinkedHashMap<>(authors));
    }

    @Nullable
    public String getGitIdentity(@NotNull String svnUser) {
        return authors.get(svnUser);
    }

    @NotNull
    public Map<String, String> getAuthors() {
        return authors;
    }

    public boolean isEmpty() {
        return authors.isEmpty();
    }

    /** Writes the mapping in git svn's --authors-file format. */
    public void write(@NotNull File file) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : authors.entrySet()) {
            text.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
