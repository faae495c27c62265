package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/** Reads the content of a working-tree file as git would store it (through the file's clean filter, if any). */
public interface LogReader {
    @NotNull InputStream open() throws IOException, GitException2;
}
