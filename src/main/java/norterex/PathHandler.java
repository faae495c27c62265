package norterex;

import java.nio.file.Path;

/** Shows the file at a path (e.g. a path chosen in a dialog) in the view. */
public interface PathHandler {
    void selectPath(Path path);
}
