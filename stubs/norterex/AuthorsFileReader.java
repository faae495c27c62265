// Stands in for the svngitkit authors-file reader: parses "svnuser = Name <email>" lines as git svn's --authors-file does.
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class AuthorsFileReader {
    private AuthorsFileReader() {
    }

    /** The entries of {@code file} over those of {@code base}; with {@code strict} a malformed line is an error. */
    @NotNull
    public static AuthorsMapping read(@NotNull File file, @NotNull AuthorsMapping base, @NotNull String charset, boolean strict) throws VcsException {
        Map<String, String> authors = new LinkedHashMap<>(base.getAuthors());
        try {
            int lineNo = 0;
            for (String line : Files.readAllLines(file.toPath(), Charset.forName(charset))) {
                lineNo++;
                String text = line.trim();
                if (text.isEmpty() || text.startsWith("#")) {
                    continue;
                }
                int eq = text.indexOf('=');
                if (eq <= 0 || !text.matches(".+=\\s*[^<]*<[^>]*>\\s*")) {
                    if (strict) {
                        throw new VcsException("Malformed line " + lineNo + " in authors file " + file + ": " + line);
                    }
                    continue;
                }
                authors.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new VcsException("Can't read authors file " + file + ": " + e.getMessage(), e);
        }
        return new AuthorsMapping(authors);
    }
}
