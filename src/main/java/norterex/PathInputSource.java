package norterex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 *  {@link InputSource} which obtains the data from a {@code Path}.
 *
 *  @see java.nio.file.Path
 */
public final class PathInputSource implements InputSource {

    private final Path path;

    /**
     *  Constructs the instance from the Path containing the data.
     */
    public PathInputSource(@NotNull final Path path) {
        this.path = path;
    }

    /**
     *  Opens the input stream.
     */
    @Override
    @NotNull
    public InputStream openStream() throws IOException {
        try {
            return Files.newInputStream(path);
        } catch (NoSuchFileException e) {
            throw new FileNotFoundException(path.toString());
        }
    }

    /**
     *  Returns path info as input source's name and display form.
     */
    @Override
    public String toString() {
        return PathUtils.toPathString(path);
    }
}
