/*
 * Wraps an SWT Tree and mirrors a graph of nodes read through LabelProvider, keeping one TreeItem
 * per node, matched by identity, in items. setInput and refresh(node) call sync, which walks the
 * provider's children by position, reuses the existing items, rebinds those whose node changed and
 * disposes the surplus. forget drops the mappings and expansion marks of items that leave or
 * change nodes. expandedNodes remembers which nodes to show expanded, so a node marked before it
 * has children opens once a refresh gives it child items. beginUpdate and endUpdate nest to
 * suspend redrawing.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a tree of nodes given by a label provider under an input node; refresh(node) brings a node's item and its children up to date
public final class TreeTable {

    public interface LabelProvider {
        @NotNull
        String getText(@NotNull Object node);

        // the node's children, null for a leaf
        @Nullable
        List getChildren(@NotNull Object node);

        boolean isError(@NotNull Object node);

        boolean isEmphasized(@NotNull Object node);

        // the link a double-click on the node activates, null for none
        @Nullable
        String getLink(@NotNull Object node);
    }

    private final Tree tree;
    private final LabelProvider labels;
    /**
     * IdentityHashMap matches nodes by reference, not equals, so two equal but distinct nodes get
     * separate items, and refresh must be passed the very object the provider returned.
     */
    private final Map<Object, TreeItem> items = new IdentityHashMap<>();
    // nodes to show expanded, also once their first children arrive
    private final Set<Object> expandedNodes = Collections.newSetFromMap(new IdentityHashMap<>());
    @Nullable
    private Object input;
    @Nullable
    private Font boldFont;
    /**
     * Nesting depth of beginUpdate calls; redrawing stays off while it is above zero.
     */
    private int updates;

    private TreeTable(@NotNull Tree tree, @NotNull LabelProvider labels) {
        this.tree = tree;
        this.labels = labels;
        // This class creates the bold font itself, so it disposes of it together with the tree;
        // the tree's own font is not touched.
        tree.addListener(SWT.Dispose, e -> {
            if (boldFont != null) {
                boldFont.dispose();
            }
        });
    }

    @NotNull
    public static TreeTable create(@NotNull Composite parent, boolean multiSelect, @NotNull Point minimumSize, @NotNull LabelProvider labels) {
        Tree tree = new Tree(parent, (multiSelect ? SWT.MULTI : SWT.SINGLE) | SWT.V_SCROLL | SWT.H_SCROLL);
        SizeUtil.setMinimumSize(tree, minimumSize);
        return new TreeTable(tree, labels);
    }

    @NotNull
    public Control getControl() {
        return tree;
    }

    // the tree while it is shown, else null
    @Nullable
    public Tree getView() {
        return tree.isDisposed() ? null : tree;
    }

    public boolean isDisposed() {
        return tree.isDisposed();
    }

    public void setHeaderVisible(boolean visible) {
        tree.setHeaderVisible(visible);
    }

    public void setInput(@NotNull Object input) {
        this.input = input;
        // The input has no item of its own: refreshing it fills the top-level items from its
        // children, and refresh recognises it by identity.
        refresh(input);
    }

    // the input's nodes are the top level of the tree: expanding the input shows them all
    public void setRootExpanded(@NotNull Object root, boolean expanded) {
        // Only expanding the current input has an effect, by refreshing it; collapsing it or
        // passing another root does nothing, because the input has no item to collapse.
        if (root == input && expanded) {
            refresh(root);
        }
    }

    public void setExpanded(@NotNull Object node, boolean expanded) {
        if (expanded) {
            // The mark is kept even while the node has no item yet, so applyExpansion can honour
            // it at a later refresh.
            expandedNodes.add(node);
        } else {
            expandedNodes.remove(node);
        }
        TreeItem item = items.get(node);
        if (item != null && !item.isDisposed()) {
            item.setExpanded(expanded);
        }
    }

    public void reveal(@NotNull Object node) {
        TreeItem item = items.get(node);
        if (item != null && !item.isDisposed()) {
            tree.showItem(item);
        }
    }

    // shows the last child of the node
    public void revealLast(@NotNull Object node) {
        TreeItem item = items.get(node);
        // Nothing happens for a node without an item, with no child items, or whose item is
        // collapsed.
        if (item != null && !item.isDisposed() && item.getItemCount() > 0 && item.getExpanded()) {
            tree.showItem(item.getItem(item.getItemCount() - 1));
        }
    }

    public void select(@NotNull Object node) {
        TreeItem item = items.get(node);
        if (item != null && !item.isDisposed()) {
            tree.setSelection(item);
        }
    }

    @NotNull
    public List getSelectedNodes() {
        List nodes = new ArrayList();
        for (TreeItem item : tree.getSelection()) {
            // The data of each selected item is the node that sync bound to it.
            nodes.add(item.getData());
        }
        return nodes;
    }

    public void setMenuContributor(@NotNull MenuContributor contributor) {
        contributor.attachTo(tree);
    }

    // a double-click on a node activates its link
    public void setLinkHandler(@NotNull LinkHandler handler) {
        tree.addListener(SWT.DefaultSelection, e -> {
            // DefaultSelection comes from a double-click or Enter on an item; e.item is null when
            // the event has no item, and then no link is looked up.
            Object node = e.item != null ? e.item.getData() : null;
            String link = node != null ? labels.getLink(node) : null;
            if (link != null) {
                handler.linkActivated(link, node);
            }
        });
    }

    public void beginUpdate() {
        // Only the outermost beginUpdate turns redrawing off. For example, two nested calls leave
        // updates at 2, and the first endUpdate brings it to 1 and keeps redrawing off.
        if (updates++ == 0) {
            tree.setRedraw(false);
        }
    }

    public void endUpdate() {
        // Redrawing comes back at the last endUpdate, but not on a disposed tree, because SWT
        // throws on any call to a disposed widget.
        if (--updates == 0 && !tree.isDisposed()) {
            tree.setRedraw(true);
        }
    }

    // the table's Copy action: the text of the selected nodes and of their children to the clipboard
    @NotNull
    public ActionBase getOpenLogAction() {
        return new ActionBase("Copy") {
            @Override
            protected void perform() {
                StringBuilder text = new StringBuilder();
                for (TreeItem item : tree.getSelection()) {
                    // Each selected item adds its own text and then its whole subtree,
                    // depth-first, one line per item.
                    appendText(item, text);
                }
                // With an empty selection the text stays empty, and no clipboard is opened.
                if (text.length() == 0) {
                    return;
                }
                Clipboard clipboard = new Clipboard(tree.getDisplay());
                try {
                    clipboard.setContents(new Object[] {text.toString()}, new Transfer[] {TextTransfer.getInstance()});
                } finally {
                    // The Clipboard holds a system resource, so it is disposed right after use,
                    // even when setContents throws.
                    clipboard.dispose();
                }
            }
        };
    }

    private static void appendText(@NotNull TreeItem item, @NotNull StringBuilder text) {
        text.append(item.getText()).append(System.lineSeparator());
        for (TreeItem child : item.getItems()) {
            appendText(child, text);
        }
    }

    // brings the node's item, its label and its children's items up to date
    public void refresh(@NotNull Object node) {
        // A refresh that arrives after the tree is disposed is dropped.
        if (tree.isDisposed()) {
            return;
        }
        // The input's children become the tree's top-level items.
        if (node == input) {
            sync(null, labels.getChildren(node));
            return;
        }
        TreeItem item = items.get(node);
        // A node without a live item, one never shown or already forgotten, is ignored; its item
        // appears only through a refresh of an ancestor.
        if (item != null && !item.isDisposed()) {
            update(item, node);
            sync(item, labels.getChildren(node));
            applyExpansion(item, node);
        }
    }

    private void applyExpansion(@NotNull TreeItem item, @NotNull Object node) {
        // An item without children cannot show as expanded, so the mark waits in expandedNodes
        // until the item gets child items.
        if (expandedNodes.contains(node) && item.getItemCount() > 0 && !item.getExpanded()) {
            item.setExpanded(true);
        }
    }

    private void sync(@Nullable TreeItem parent, @Nullable List children) {
        List nodes = children != null ? children : List.of();
        TreeItem[] existing = parent != null ? parent.getItems() : tree.getItems();
        for (int i = 0; i < nodes.size(); i++) {
            Object child = nodes.get(i);
            // Items are paired with children by index: position i reuses the i-th existing item,
            // and extra items are appended to the parent or, at top level, to the tree. For
            // example, children [A, B, C] over items showing [A, C] rebind item 1 to B and add
            // item 2 for C.
            TreeItem item = i < existing.length ? existing[i] : parent != null ? new TreeItem(parent, SWT.NONE) : new TreeItem(tree, SWT.NONE);
            List grandChildren = labels.getChildren(child);
            // When a reused item showed another node, that node and the nodes of its subtree are
            // forgotten first, so items and expandedNodes never point at a rebound item.
            if (item.getData() != child) {
                forget(item);
                item.setData(child);
                items.put(child, item);
                update(item, child);
            } else if (grandChildren != null) {
                // Only a reused item that still shows this node and has children gets its label
                // refreshed here; an unchanged leaf keeps its text.
                update(item, child);
            }
            if (grandChildren != null) {
                sync(item, grandChildren);
                applyExpansion(item, child);
            } else {
                sync(item, null); // a leaf: the items of the node the item showed before go
            }
        }
        // Items beyond the new number of children are forgotten together with their subtrees, then
        // disposed.
        for (int i = nodes.size(); i < existing.length; i++) {
            forget(existing[i]);
            existing[i].dispose();
        }
    }

    private void forget(@NotNull TreeItem item) {
        // A freshly created item has no data yet, so there is no mapping to remove.
        if (item.getData() != null) {
            items.remove(item.getData());
            expandedNodes.remove(item.getData());
        }
        for (TreeItem child : item.getItems()) {
            forget(child);
        }
    }

    private void update(@NotNull TreeItem item, @NotNull Object node) {
        item.setText(labels.getText(node));
        // A null colour and a null font restore the tree's defaults, which matters because items
        // are reused for other nodes.
        item.setForeground(labels.isError(node) ? tree.getDisplay().getSystemColor(SWT.COLOR_RED) : null);
        item.setFont(labels.isEmphasized(node) ? getBoldFont() : null);
    }

    @NotNull
    private Font getBoldFont() {
        if (boldFont == null) {
            // The bold variant copies the tree's current font data with SWT.BOLD added; it is
            // created only once, so later changes to the tree's font are not followed.
            FontData[] data = tree.getFont().getFontData();
            for (FontData fontData : data) {
                fontData.setStyle(fontData.getStyle() | SWT.BOLD);
            }
            boldFont = new Font(tree.getDisplay(), data);
        }
        return boldFont;
    }
}
