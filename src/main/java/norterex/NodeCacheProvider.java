/*
 * Lets an implementor expose its graph loader, which may be absent.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface NodeCacheProvider {

    /**
     * Callers must handle a null result.
     */
    @Nullable
    LogGraphLoader getNodeCache();
}
