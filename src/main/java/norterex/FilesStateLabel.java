/*
 * Keeps a disabled push item on a tool bar whose text joins the current branch name (or "HEAD
 * detached") with the ids of the selection's enabled options, separated by commas. fill and both
 * setters refresh the text through update. update does nothing before fill has created the item or
 * after the item is disposed, so values set before fill appear once fill runs.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Files tab's tool bar label: the repository's HEAD and the view options that are on. */
final class FilesStateLabel implements ToolbarItem {
    @Nullable
    private ToolItem item;
    @Nullable
    private GitFlowContext flowContext;
    @Nullable
    private FileSelection selection;

    @Override
    public void fill(@NotNull ToolBar toolBar, @NotNull Supplier<ActionContext> context) {
        item = new ToolItem(toolBar, SWT.PUSH);
        // Disabled, so clicking the label does nothing.
        item.setEnabled(false);
        update();
    }

    void setFlowContext(@Nullable GitFlowContext flowContext) {
        this.flowContext = flowContext;
        update();
    }

    void setSelection(@NotNull FileSelection selection) {
        this.selection = selection;
        update();
    }

    @NotNull
    String getText() {
        StringBuilder text = new StringBuilder();
        if (flowContext != null) {
            // A detached HEAD and a missing head branch both read as "HEAD detached".
            text.append(flowContext.isDetachedHead() || flowContext.getHeadBranch() == null
                    ? "HEAD detached" : flowContext.getHeadBranch().getName());
        }
        if (selection != null) {
            for (ActionId option : selection.getEnabled()) {
                // The separator is added only when text already exists: branch main with options a
                // and b gives "main, a, b", and without a flow context "a, b".
                text.append(text.length() > 0 ? ", " : "").append(option.getId());
            }
        }
        return text.toString();
    }

    private void update() {
        if (item != null && !item.isDisposed()) {
            item.setText(getText());
            // The item's text width changes, so the composite that holds the tool bar is laid out
            // again.
            item.getParent().getParent().layout(true);
        }
    }
}
