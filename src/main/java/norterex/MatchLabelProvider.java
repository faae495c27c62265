/*
 * Supplies labels and background colours for rows of MatchItem objects fetched from a
 * ContentProvider by index. The Object-typed hooks inherited from LabelProviderBase cast their
 * argument to MatchItem and forward to protected typed methods, so any other element type fails
 * with ClassCastException. The primary label comes from the item's match type, while the secondary
 * and tertiary labels are always null here.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

class MatchLabelProvider
extends LabelProviderBase {
    private final MatchColors bookmarkLabels;
    /**
     * When true, an item with no match type but modified content is labelled ChangeModified; when
     * false such an item gets no label.
     */
    boolean changeDetection;

    protected MatchLabelProvider(Composite composite, MatchColors matchColors) {
        super(composite, matchColors);
        this.bookmarkLabels = matchColors;
    }

    @Override
    @Nullable
    public MatchItem getElementAt(int index, ContentProvider contentProvider) {
        return (MatchItem)contentProvider.get(index);
    }

    @Nullable
    protected MatchKind matchLabel(MatchItem matchItem) {
        return this.computeMatchLabel(matchItem);
    }

    /**
     * Always null here, like tertiaryLabel; both are protected hooks a subclass can override.
     */
    @Nullable
    protected MatchKind secondaryLabel(MatchItem matchItem) {
        return null;
    }

    @Nullable
    protected MatchKind tertiaryLabel(MatchItem matchItem) {
        return null;
    }

    protected boolean isSelectable(MatchItem matchItem) {
        return matchItem.getInfo().isSelectable();
    }

    @Override
    @Nullable
    public Color getBackground(int index, ContentProvider contentProvider, boolean selected, boolean focused, boolean hovered) {
        // A colour returned by the base class takes precedence; only when it is null does the
        // item's highlight flag pick the colour, and a missing item falls back to the default
        // background.
        Color color = super.getBackground(index, contentProvider, selected, focused, hovered);
        MatchItem matchItem = (MatchItem)contentProvider.get(index);
        if (color != null) {
            return color;
        }
        return matchItem == null || !matchItem.getInfo().isHighlighted() ? this.bookmarkLabels.defaultBackground() : this.bookmarkLabels.highlightedBackground();
    }

    protected boolean isModified(MatchItem matchItem) {
        MatchInfo matchInfo = matchItem.getInfo();
        // A missing MatchInfo counts as neither modified nor created; either the first or the
        // second side flag is enough.
        return matchInfo != null && (matchInfo.isModifiedFirst() || matchInfo.isModifiedSecond());
    }

    protected boolean isCreated(MatchItem matchItem) {
        MatchInfo matchInfo = matchItem.getInfo();
        return matchInfo != null && (matchInfo.isCreatedFirst() || matchInfo.isCreatedSecond());
    }

    @Nullable
    protected List getMatchList(MatchItem matchItem) {
        MatchInfo matchInfo = matchItem.getInfo();
        // Null when the item has no MatchInfo.
        return matchInfo != null ? matchInfo.getMatches() : null;
    }

    @Nullable
    final MatchKind computeMatchLabel(MatchItem matchItem) {
        MatchInfo matchInfo = matchItem.getInfo();
        MatchType matchType = matchInfo.getMatchType();
        // With no match type, modified content with changeDetection on gives ChangeModified and
        // anything else gives null; any type other than SIMILARITY or IN_PLACE must be CREATION,
        // which Check.assertTrue enforces.
        if (matchType == null) {
            return matchInfo.isModifiedContent() && this.changeDetection ? MatchKind.ChangeModified : null;
        }
        if (matchType == MatchType.SIMILARITY) {
            return MatchKind.MatchSimilarity;
        }
        if (matchType == MatchType.IN_PLACE) {
            return MatchKind.MatchInPlace;
        }
        Check.assertTrue(matchType == MatchType.CREATION);
        return MatchKind.MatchCreation;
    }

    @Override
    @Nullable
    protected List getItemList(Object object) {
        return this.getMatchList((MatchItem)object);
    }

    @Override
    protected boolean isCreatedItem(Object object) {
        return this.isCreated((MatchItem)object);
    }

    @Override
    protected boolean isModifiedItem(Object object) {
        return this.isModified((MatchItem)object);
    }

    @Override
    protected boolean isSelectableItem(Object object) {
        return this.isSelectable((MatchItem)object);
    }

    @Override
    @Nullable
    protected MatchKind tertiaryLabel(Object object) {
        return this.tertiaryLabel((MatchItem)object);
    }

    @Override
    @Nullable
    protected MatchKind secondaryLabel(Object object) {
        return this.secondaryLabel((MatchItem)object);
    }

    @Override
    @Nullable
    protected MatchKind matchLabel(Object object) {
        return this.matchLabel((MatchItem)object);
    }
}
