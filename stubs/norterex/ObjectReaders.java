// Stands in for the svngitkit object-reader helper: releases a JGit ObjectReader.
package norterex;

import org.eclipse.jgit.lib.ObjectReader;
import org.jetbrains.annotations.Nullable;

public final class ObjectReaders {
    private ObjectReaders() {
    }

    public static void release(@Nullable ObjectReader reader) {
        if (reader != null) {
            reader.close();
        }
    }
}
