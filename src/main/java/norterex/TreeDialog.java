/*
 * Abstract base for dialogs that show a tree of pages beside a stacked page area, with OK and
 * Cancel below. createContents builds the tree and page area first, then calls createPages, whose
 * addPage calls put one tree item and one panel per page; configureShell runs next, and last the
 * initial page is selected and shown. Only one panel is visible at a time, the tree's selection
 * choosing it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a dialog with a tree of pages on the left, the selected page on the right, and OK and Cancel
public abstract class TreeDialog extends OptionPage {

    /**
     * Pages in the order addPage added them; the initial-page search goes through this list.
     */
    private final List<PageNode> pages = new ArrayList<>();
    private final PrefStore prefs = PrefStore.create();
    private Tree tree;
    private Composite pageArea;
    private StackLayout pageStack;
    @Nullable
    private String initialPage;

    protected TreeDialog(int style, @NotNull String id, @NotNull String[] colors, @NotNull UiContext uiContext) {
        super(style, id, uiContext);
    }

    // adds the pages with addPage
    protected abstract void createPages(@NotNull Composite parent);

    // called once the pages exist, before the dialog shows
    protected void configureShell(@NotNull Shell shell) {
    }

    protected void okPressed() {
        close(OK);
    }

    protected void cancelPressed() {
        close(CANCEL);
    }

    @Nullable
    protected Shell getParentShell() {
        return uiContext.getShell();
    }

    public void setSettingsKey(@NotNull String key, @NotNull ViewSettings store) {
        bindSettings(key, store);
    }

    // the page selected when the dialog opens, by its title in any case (so the ids like PreferencesPage.EXECUTABLE match)
    public void setInitialPage(@Nullable String title) {
        initialPage = title;
    }

    @NotNull
    protected PageNode addPage(@NotNull PreferencesPage page, @Nullable PageNode parentNode, @NotNull Composite parent) {
        // A page with a parent node becomes a child item of it and the parent is expanded;
        // otherwise it is a top-level item of the tree.
        TreeItem item = parentNode != null ? new TreeItem(parentNode.getItem(), SWT.NONE) : new TreeItem(tree, SWT.NONE);
        item.setText(page.getTitle());
        // The panel must be created in the page area, since showPage makes it visible only as the
        // stack's top control.
        PageNode node = new PageNode(page, item, page.createPanel(parent));
        page.applyTheme(prefs);
        item.setData(node);
        pages.add(node);
        if (parentNode != null) {
            parentNode.getItem().setExpanded(true);
        }
        return node;
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        Composite content = new Composite(shell, SWT.NONE);
        content.setLayout(new GridLayout(1, false));
        SashForm sash = new SashForm(content, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tree = new Tree(sash, SWT.SINGLE | SWT.BORDER);
        pageArea = new Composite(sash, SWT.NONE);
        pageStack = new StackLayout();
        pageArea.setLayout(pageStack);
        // The tree gets a quarter of the width and the pages three quarters; the weights are set
        // after both sash children exist.
        sash.setWeights(1, 3);
        // Pages are created only once tree and pageArea exist, because addPage puts items into
        // tree.
        createPages(pageArea);
        tree.addListener(SWT.Selection, event -> {
            if (event.item != null && event.item.getData() instanceof PageNode) {
                showPage((PageNode) event.item.getData());
            }
        });

        Composite buttons = new Composite(content, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        buttons.setLayout(new GridLayout(2, true));
        Button ok = createButton(buttons, "OK");
        ok.addListener(SWT.Selection, event -> okPressed());
        Button cancel = createButton(buttons, "Cancel");
        cancel.addListener(SWT.Selection, event -> cancelPressed());
        setDefaultButton(ok);
        prefs.register(ok);
        prefs.register(cancel);
        // The style is applied after both buttons are registered, so both get it.
        prefs.apply();

        configureShell(shell);
        PageNode first = null;
        // The first page is the default; any page whose title equals initialPage ignoring case
        // replaces it, the last such page winning. With pages General and Executable and a null
        // initialPage, General is shown; with "EXECUTABLE", Executable is.
        for (PageNode node : pages) {
            if (first == null || node.getPage().getTitle().equalsIgnoreCase(initialPage)) {
                first = node;
            }
        }
        if (first != null) {
            tree.setSelection(first.getItem());
            showPage(first);
        }
    }

    private void showPage(@NotNull PageNode node) {
        pageStack.topControl = node.getControl();
        // The stack only shows the new top control after the page area is laid out again.
        pageArea.layout();
    }

    @NotNull
    private static Button createButton(@NotNull Composite parent, @NotNull String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Preferred button width in pixels; the equal-width columns keep OK and Cancel the same
        // size.
        data.widthHint = 90;
        button.setLayoutData(data);
        return button;
    }
}
