package norterex;

import org.jetbrains.annotations.NotNull;

/** The stored settings of a project (repository window), in nodes. */
final class ProjectConfig {
    private final ConfigNode root;

    ProjectConfig(@NotNull ConfigNode root) {
        this.root = root;
    }

    /** The node stored under {@code key}, created when there is none yet. */
    @NotNull
    ConfigNode getNode(@NotNull String key) {
        ConfigNode node = root.getNode(key);
        if (node == null) {
            node = new ConfigNode();
            root.entries.put(key, node);
        }
        return node;
    }
}
