/*
 * Exposes the ref graph builder, possibly null, alongside node-cache provision.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface LogGraphBuilderProvider
extends NodeCacheProvider {
    @Nullable
    public LogRefGraphBuilder getGraphBuilder();
}
