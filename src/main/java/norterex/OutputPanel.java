/*
 * View panel that builds the Output view's toolbar and tree, and passes the created widgets back
 * to OutputController through its package-private fields. Content creation also sets the tree's
 * menu, link handler and input, and registers a refresh listener on the controller's event bus,
 * which removeRefreshListener later detaches.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class OutputPanel
extends ViewPanel {

    final OutputController controller;

    OutputPanel(OutputController controller, String id, String panelId, PanelInstances work) {
        super(id, panelId, work);
        this.controller = controller;
    }

    @Override
    @NotNull
    protected Control createToolBar(@NotNull Composite parent) {
        this.controller.outputToolbar = ToolBarBuilder.create(parent);
        Control control = this.controller.outputToolbar.getControl();
        return control;
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        BorderPanel scroller = BorderPanel.create(parent);
        // The tree is created here, so the controller's outputView stays null until content
        // creation; the tree and its minimum size both use 100x50.
        this.controller.outputView = TreeTable.create(scroller.getBody(), false, new Point(100, 50), new OutputLabelProvider());
        ActionBase openLogAction = this.controller.outputView.getOpenLogAction();
        this.controller.outputView.setMenuContributor(new OutputToolbarProvider(this, openLogAction));
        // The output list is given the view and is then set as the tree's input, which makes it
        // the root model.
        this.controller.commandOutputs.setView(this.controller.outputView);
        this.controller.outputView.setInput(this.controller.commandOutputs);
        this.controller.outputView.setHeaderVisible(false);
        this.controller.outputView.setLinkHandler(new OutputOptionsListener(this));
        SizeUtil.setMinimumSize(this.controller.outputView.getControl(), new Point(100, 50));
        ChangeListeners eventBus = this.controller.eventBus.getNotifier();
        // The listener keeps the notifier so it can unregister itself once the view is disposed.
        this.controller.refreshListener = new OutputChangeListener(this, eventBus);
        eventBus.addListener(this.controller.refreshListener);
        Composite root = scroller.getRoot();
        return root;
    }

    @Override
    protected Set getFocusControls() {
        return Collections.singleton(this.controller.outputView.getControl());
    }
}
