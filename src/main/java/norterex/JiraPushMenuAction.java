/*
 * Menu action that offers a push for the selected repositories and builds the push submenu.
 * isEnabled and resolveSelectedBranches both wrap the selection in a PushSelection and require
 * that a normal or a forced push is allowed. perform hands the selection, together with the
 * environment given to the superclass constructor, to a PushExecution. The action serves as its
 * own ActionHandler, and fillMenu lists the push action, followed by the force action when that
 * one reports itself available.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JiraPushMenuAction extends AbstractAbortAction
        implements ActionHandler {
    private final ActionBase pushAction;
    private final ActionBase forceAction;
    private final PushContext pushContext;
    private final Transport transport;
    private final ProgressFactory progressFactory;

    /**
     * Builds a label that matches the compressing and writing progress lines of push output, with
     * message rules derived from the key, the flags and followsCheck.
     */
    public static ActionLabel createObjectProgress(String name,
                                                    String key,
                                                    FlagStore environment,
                                                    boolean followsCheck) {
        ActionLabel label = new ActionLabel(name, "Compressing objects: ", "Writing objects: "); // NON-NLS
        label.setRules(OutputMessageRules.createForPush(key, environment, followsCheck));
        return label;
    }

    public JiraPushMenuAction(@NotNull ActionBase pushAction,
                              @NotNull ActionBase forceAction,
                              @NotNull PushContext pushContext,
                              @NotNull Transport pushTransport,
                              @NotNull RepoEnvironment environment,
                              @NotNull ProgressFactory progressFactory) {
        super(environment);

        this.pushAction = pushAction;
        this.forceAction = forceAction;
        this.pushContext = pushContext;
        this.transport = pushTransport;
        this.progressFactory = progressFactory;
    }

    @Override
    public boolean isEnabled(@NotNull ActionEvent event) {
        Set selection = event.getSelectedItems();
        PushSelection pushSelection = new PushSelection(selection);
        // A selection where only a forced push is possible still enables the action.
        return pushSelection.isPushAllowed() || pushSelection.isForcePushAllowed();
    }

    @Override
    public void perform(@NotNull ActionEvent event) {
        new PushExecution(this, event.getSelectedItems(), environment).run();
    }

    @Override
    public boolean isVisible(@NotNull ActionEvent event) {
        // Any submodule makes the action visible without checking the working state; otherwise a
        // missing working state hides it.
        if (event.getRepoState().getSubmodules().size() > 0) {
            return true;
        }
        RepoContext repoContext = event.getRepoContext();
        WorkingState ws = repoContext.getWorkingState();
        return ws != null && ws.getBranchInfo().getBranch().isPushable();
    }

    @Override
    @NotNull
    public ActionHandler getActionHandler() {
        return this;
    }

    @Override
    public void fillMenu(@NotNull Menu2 menu) {
        menu.add(pushAction);
        if (forceAction.isAvailable()) {
            menu.add(forceAction);
        }
    }

    private boolean resolveSelectedBranches(@NotNull Set selection) {
        PushSelection pushSelection = new PushSelection(selection);
        // Returns false only when the selection allows neither a push nor a forced push.
        if (!pushSelection.isPushAllowed() && !pushSelection.isForcePushAllowed()) {
            return false;
        }

        UiContext uiContext = environment.getBrowser();
        // Declining still returns true, so the result tells whether the selection was pushable,
        // not whether a push ran.
        if (!confirm(selection, PushPreferences.group(), uiContext)) {
            return true;
        }

        PushPlanOperation pushOperation = new PushPlanOperation(pushContext.getRepoInfo(), environment,
                new RepoTransport(environment, transport, progressFactory), pushContext.getOptions());

        HashMap branchesBySource = new HashMap();
        // Each selected item is cast to GitFlowContext, so any other element type fails with
        // ClassCastException; every repository is paired with the ANY branch pattern and its refs
        // from the push context.
        for (Object o : selection) {
            GitFlowContext repo = (GitFlowContext) o;
            ConfirmActionPair multiRefs =
                    new ConfirmActionPair(Collections.singletonList(BranchName.ANY), pushContext.getRefs(repo));
            branchesBySource.put(repo, multiRefs);
        }

        pushOperation.execute(branchesBySource);
        return true;
    }
}
