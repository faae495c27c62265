package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A row of the sidebar tree: its label and kind, its children, what opening it does, and how it is drawn. */
public interface SidebarNode {
    String getLabel();

    ViewType getKind();

    @Nullable
    NodeChildren getChildren();

    @Nullable
    NodeAction getAction(@NotNull NodeContext context);

    void render(@NotNull RenderContext context, @NotNull DescriptionBuilder builder, @NotNull CommitSource source);

    void renderSecondary(@NotNull RenderContext context, @NotNull DescriptionBuilder builder, @NotNull CommitSource source);

    /** The text copied or filtered on for the row. */
    String getValue();

    /** The row's depth in the tree; 0 for a top-level row. */
    void setLevel(int level);
}
