/*
 * Draws a scrolling list on a canvas, leaving the painting of rows to the subclass, and tracks the
 * scroll position and a set of selected items. Mouse clicks, double clicks, forwarded arrow and
 * page keys, setItems and select change that state. Each change clamps or moves topIndex, syncs
 * the vertical scroll bar and redraws. Row height is the canvas font's height plus padding above
 * and below, and hit tests, paging and scrolling all derive from it. When showsDetails() is true,
 * the details of the first selected item become the canvas tool tip.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A list drawn by the subclass, row by row, with a selection that the mouse or forwarded keys move. */
public abstract class ItemTable {
    /**
     * Pixels added above and below the text of each row, so a row is font height plus 8;
     * updateDetails also passes it to paintDetails.
     */
    private static final int ROW_PADDING = 4;

    private final Canvas canvas;
    /**
     * A raw list that setItems replaces with a copy and reset empties; topIndex and the scroll bar
     * count positions in it.
     */
    private List items = Collections.emptyList();
    /**
     * Insertion order decides which item getSelectedItem returns: the first one still in the set.
     */
    private final Set selected = new LinkedHashSet();
    /**
     * Index of the item drawn at the top of the client area; updateScrollBar keeps it between 0
     * and items.size() minus the visible row count.
     */
    private int topIndex;
    private boolean singleSelection;
    @Nullable
    private DoubleClickListener doubleClickListener;

    protected ItemTable(@NotNull Composite parent, int style) {
        canvas = new Canvas(parent, style | SWT.DOUBLE_BUFFERED | SWT.V_SCROLL);
        canvas.addListener(SWT.Paint, this::paint);
        canvas.addListener(SWT.Resize, e -> updateScrollBar());
        canvas.addListener(SWT.MouseDown, e -> {
            Object item = getItemAt(e.y);
            if (item != null) {
                // Without the MOD1 key (Ctrl or Command), or in single-selection mode, a click
                // replaces the selection. With it the item is added, and clicking an item that is
                // already selected leaves it selected.
                if (singleSelection || (e.stateMask & SWT.MOD1) == 0) {
                    selected.clear();
                }
                selected.add(item);
                canvas.redraw();
                updateDetails();
            }
        });
        canvas.addListener(SWT.MouseDoubleClick, e -> {
            Object item = getItemAt(e.y);
            if (item != null && doubleClickListener != null) {
                doubleClickListener.notifyDoubleClick(item);
            }
        });
        // Dragging the bar sets topIndex straight to the bar's value; paint then starts the rows
        // from there.
        canvas.getVerticalBar().addListener(SWT.Selection, e -> {
            topIndex = canvas.getVerticalBar().getSelection();
            canvas.redraw();
        });
    }

    /** Whether the selected item's details are shown (as the list's tool tip). */
    protected abstract boolean showsDetails();

    /**
     * updateDetails passes ROW_PADDING and a fresh BoolFlag; whatever text is added to details
     * becomes the tool tip, and none clears it.
     */
    protected abstract void paintDetails(Object item, int padding, DescriptionBuilder details, BoolFlag small);

    /** Paints the visible {@code items} from the top of the list, one row of {@code rowHeight} pixels each. */
    protected abstract void paintRows(List items, Set selected, int clientWidth, int clientHeight, int rowHeight, boolean isTwoDimensional,
                                      Color foreground, Color background, Color selectedForeground, Color rowBackground,
                                      Color alternateBackground, Color selectedBackground, GC gc, Event event);

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    public void setDoubleClickListener(@Nullable DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public boolean isDisposed() {
        return canvas.isDisposed();
    }

    /** Shows {@code items}; keeps the selected ones that are still there if {@code keepSelection}, and scrolls {@code reveal} into view. */
    public void setItems(@NotNull List items, boolean keepSelection, @Nullable Object reveal) {
        this.items = new ArrayList(items);
        if (keepSelection) {
            // retainAll compares with equals, so a selected item survives a refresh only if an
            // equal object is in the new list.
            selected.retainAll(this.items);
        } else {
            selected.clear();
        }
        // Starts from the top before updateScrollBar; without reveal the list then shows from its
        // first item.
        topIndex = 0;
        updateScrollBar();
        if (reveal != null) {
            reveal(this.items.indexOf(reveal));
        }
        canvas.redraw();
        updateDetails();
    }

    /** Selects {@code item} alone; scrolls it into view if {@code reveal}. */
    public void select(boolean reveal, @NotNull Object item) {
        // An item not in the list is ignored and the selection stays as it was.
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        selected.clear();
        selected.add(item);
        if (reveal) {
            reveal(index);
        }
        canvas.redraw();
        updateDetails();
    }

    @Nullable
    public Object getSelectedItem() {
        return selected.isEmpty() ? null : selected.iterator().next();
    }

    /** Clears the list and scrolls to {@code topIndex}. */
    public void reset(int topIndex) {
        items = Collections.emptyList();
        selected.clear();
        // updateScrollBar then clamps this against the now empty list, so on a live canvas
        // topIndex ends at 0.
        this.topIndex = topIndex;
        // The scroll bar and redraw are only touched while the canvas exists.
        if (!canvas.isDisposed()) {
            updateScrollBar();
            canvas.redraw();
        }
    }

    /** Moves the selection for a key pressed elsewhere (arrow up/down, page up/down). */
    public void handleKeyEvent(@NotNull Event e) {
        if (items.isEmpty()) {
            return;
        }
        Object current = getSelectedItem();
        // -1 when nothing is selected, so ARROW_DOWN selects the first item (-1 + 1 = 0) and
        // ARROW_UP is clamped to it as well.
        int index = current != null ? items.indexOf(current) : -1;
        // A page moves one row less than fits, so one row stays in view: 10 visible rows step by
        // 9, and the step is at least 1.
        int page = Math.max(1, getVisibleRowCount() - 1);
        switch (e.keyCode) {
            case SWT.ARROW_UP -> index--;
            case SWT.ARROW_DOWN -> index++;
            case SWT.PAGE_UP -> index -= page;
            case SWT.PAGE_DOWN -> index += page;
            default -> {
                return;
            }
        }
        // Marks the key as handled, so the control it was pressed in does not act on it as well.
        e.doit = false;
        // Clamps to 0..size-1: PAGE_DOWN from index 95 with a page of 9 in 100 items selects item
        // 99.
        select(true, items.get(Math.max(0, Math.min(items.size() - 1, index))));
    }

    @NotNull
    public Canvas getControl() {
        return canvas;
    }

    private int getRowHeight() {
        // A GC is created and disposed on every call to measure the canvas's current font; hit
        // tests, painting and scrolling all go through here.
        GC gc = new GC(canvas);
        try {
            return gc.getFontMetrics().getHeight() + 2 * ROW_PADDING;
        } finally {
            gc.dispose();
        }
    }

    private int getVisibleRowCount() {
        // Integer division counts only fully visible rows: a height of 200 with rows of 22 gives
        // 9.
        return canvas.getClientArea().height / getRowHeight();
    }

    @Nullable
    private Object getItemAt(int y) {
        // With rows of 22 pixels and topIndex 5, a click at y = 50 maps to index 5 + 2 = 7; rows
        // past the end give null.
        int index = topIndex + y / getRowHeight();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    private void reveal(int index) {
        if (index < 0) {
            return;
        }
        // At least 1, so a canvas shorter than one row still scrolls one item at a time.
        int visible = Math.max(1, getVisibleRowCount());
        if (index < topIndex) {
            topIndex = index;
        } else if (index >= topIndex + visible) {
            // Makes the item the last visible row: index 20 with 9 visible rows sets topIndex to
            // 12.
            topIndex = index - visible + 1;
        }
        canvas.getVerticalBar().setSelection(topIndex);
    }

    private void updateScrollBar() {
        int visible = Math.max(1, getVisibleRowCount());
        // With 30 items and 9 visible rows topIndex may be 0..21; fewer items than visible rows
        // force 0.
        topIndex = Math.max(0, Math.min(topIndex, items.size() - visible));
        // The maximum is the item count (at least 1) and the thumb is the visible row count capped
        // at that maximum; the arrows step one row and a page click steps a whole visible page.
        canvas.getVerticalBar().setValues(topIndex, 0, Math.max(items.size(), 1), Math.min(visible, Math.max(items.size(), 1)), 1, visible);
    }

    private void updateDetails() {
        Object item = getSelectedItem();
        if (!showsDetails() || item == null) {
            canvas.setToolTipText(null);
            return;
        }
        DescriptionBuilder details = new DescriptionBuilder();
        paintDetails(item, ROW_PADDING, details, new BoolFlag());
        // Empty details clear the tool tip rather than showing an empty one.
        canvas.setToolTipText(details.isEmpty() ? null : details.toString());
    }

    private void paint(Event event) {
        Display display = canvas.getDisplay();
        Rectangle area = canvas.getClientArea();
        // Only the items from topIndex on are passed, so the subclass draws the first of them at
        // the top; Math.min keeps subList valid when topIndex lies past the end.
        List visible = items.subList(Math.min(topIndex, items.size()), items.size());
        // Uses the system list colours, with the same colour for the plain and row backgrounds and
        // the light shadow as the alternate background; isTwoDimensional is false here.
        paintRows(visible, selected, area.width, area.height, getRowHeight(), false,
                display.getSystemColor(SWT.COLOR_LIST_FOREGROUND), display.getSystemColor(SWT.COLOR_LIST_BACKGROUND),
                display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT), display.getSystemColor(SWT.COLOR_LIST_BACKGROUND),
                display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW), display.getSystemColor(SWT.COLOR_LIST_SELECTION), event.gc, event);
    }
}
