/*
 * Receives a path and its stored value, one call per page.
 */
package norterex;

import java.nio.file.Path;

public interface EntryVisitor {
    public void accept(Path path, Object value);
}
