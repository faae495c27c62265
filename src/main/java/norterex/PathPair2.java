/*
 * Holds two paths, either of which may be null, for code in the same package.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

class PathPair2 {
    final Path first;
    final Path second;

    protected PathPair2(@Nullable final Path first, @Nullable final Path second) {
        this.first = first;
        this.second = second;
    }
}
