/*
 * Per-repository cache slot used by RepoModelManager: state, info, filter, options, and setting
 * values keyed by SettingKey.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

class RepoCacheEntry {
    final Map values = new HashMap();
    @Nullable
    LogRepoState state;
    @Nullable
    RepoInfo info;
    @Nullable
    FilterValue filter;
    @Nullable
    RepoOptions options;

    RepoCacheEntry() {
    }
}
