package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Labels and colours of the rows of a list of matched items (e.g. moved or copied lines): each item may carry up to
 * three {@link MatchKind} labels; items that can't be selected are shown disabled.
 */
abstract class LabelProviderBase {
    @NotNull
    protected final Composite composite;
    @NotNull
    private final MatchColors colors;

    protected LabelProviderBase(@NotNull Composite composite, @NotNull MatchColors colors) {
        this.composite = composite;
        this.colors = colors;
    }

    @Nullable
    public abstract Object getElementAt(int index, @NotNull ContentProvider contentProvider);

    @Nullable
    protected abstract List getItemList(Object item);

    protected abstract boolean isCreatedItem(Object item);

    protected abstract boolean isModifiedItem(Object item);

    protected abstract boolean isSelectableItem(Object item);

    @Nullable
    protected abstract MatchKind matchLabel(Object item);

    @Nullable
    protected abstract MatchKind secondaryLabel(Object item);

    @Nullable
    protected abstract MatchKind tertiaryLabel(Object item);

    /** The background of a selected row; null for the row's own background. */
    @Nullable
    public Color getBackground(int index, @NotNull ContentProvider contentProvider, boolean selected, boolean focused, boolean hovered) {
        return selected ? colors.selectedBackground(focused) : null;
    }

    /** The labels of the row, in their order. */
    @NotNull
    public List<MatchKind> getLabels(int index, @NotNull ContentProvider contentProvider) {
        List<MatchKind> labels = new ArrayList<>();
        Object item = getElementAt(index, contentProvider);
        if (item != null) {
            for (MatchKind label : new MatchKind[]{matchLabel(item), secondaryLabel(item), tertiaryLabel(item)}) {
                if (label != null) {
                    labels.add(label);
                }
            }
        }
        return labels;
    }

    /** Whether the row can be selected (and is shown enabled). */
    public boolean isEnabled(int index, @NotNull ContentProvider contentProvider) {
        Object item = getElementAt(index, contentProvider);
        return item != null && isSelectableItem(item);
    }

    /** Whether the row's item was created or modified (shown emphasized). */
    public boolean isChanged(int index, @NotNull ContentProvider contentProvider) {
        Object item = getElementAt(index, contentProvider);
        return item != null && (isCreatedItem(item) || isModifiedItem(item));
    }

    /** The number of matches of the row's item; 0 when it has none. */
    public int getMatchCount(int index, @NotNull ContentProvider contentProvider) {
        Object item = getElementAt(index, contentProvider);
        List matches = item != null ? getItemList(item) : null;
        return matches != null ? matches.size() : 0;
    }
}
