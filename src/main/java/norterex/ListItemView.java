package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A list item as its model drives it: label, tooltip, icon and detail, each with an override that wins while set. */
public interface ListItemView {
    @Nullable
    ItemDescriptor getDescriptor();

    void setLabel(@Nullable String label);

    void setTooltip(@Nullable String tooltip);

    void setIcon(@Nullable Image icon);

    void setDetail(@Nullable String detail);

    void setLabelOverride(@Nullable String label);

    void setTooltipOverride(@Nullable String tooltip);

    void setIconOverride(@Nullable Image icon);

    void setDetailOverride(@Nullable String detail);

    void handleEvent(@NotNull ItemEvent event);

    void contextChanged();
}
