package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/** Something data can be read from, any number of times. */
public interface InputSource {
    @NotNull InputStream openStream() throws IOException;
}
