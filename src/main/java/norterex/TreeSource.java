package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/** The folder tree a scan walks: the sub-folders of a folder, without `.git` folders and symbolic links. */
public final class TreeSource {
    public @NotNull List<Path> getSubdirectories(@NotNull Path dir) throws IOException {
        List<Path> result = new ArrayList<>();
        try (Stream<Path> children = Files.list(dir)) {
            children.filter(p -> Files.isDirectory(p) && !Files.isSymbolicLink(p)
                    && !".git".equals(String.valueOf(p.getFileName())))
                    .sorted()
                    .forEach(result::add);
        }
        return result;
    }
}
