package norterex;

import org.jetbrains.annotations.NotNull;

/** Draws the common part of a sidebar row: its indentation by level and its label. */
public final class NodeRenderer {
    private NodeRenderer() {
    }

    public static void render(@NotNull SidebarNode node, int level, @NotNull DescriptionBuilder builder) {
        builder.append("  ".repeat(Math.max(0, level)));
        builder.append(node.getLabel());
    }
}
