package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The layout of a window's views in its sash forms: which views are shown (the perspective), which one is maximised, and
 * which one is active (the "tab" the tab actions move between). A view hidden in every pane of a sash hides that pane.
 */
public final class WindowManager {
    // the views of the Review perspective: the changed files and their changes
    private static final Set<String> REVIEW_VIEWS = Set.of("files", "changes", "message");

    private final Map<String, Control> views;
    // the pane of each view: the view or its ancestor that is a pane of a sash form
    private final Map<String, Control> panes = new LinkedHashMap<>();
    // the sash forms around the views, innermost first, with the weights they had at the start
    private final Map<SashForm, int[]> sashes = new LinkedHashMap<>();
    private final Set<String> hidden = new HashSet<>();
    private final Map<ActionBase, String> perspectiveActions = new LinkedHashMap<>();
    private final List<ActionBase> maximizeActions = new ArrayList<>();
    @NotNull
    private String perspective = "main";
    @Nullable
    private String active;

    /** @param views the window's views (or a control in each) by id (branches, changes, directories, files, output, ...), in the order the tab actions visit them */
    public WindowManager(@NotNull Map<String, Control> views) {
        this.views = new LinkedHashMap<>(views);
        final List<SashForm> found = new ArrayList<>();
        this.views.forEach((id, control) -> {
            control.addListener(SWT.Activate, e -> active = id);
            Control pane = control;
            while (pane.getParent() != null && !(pane.getParent() instanceof SashForm)) {
                pane = pane.getParent();
            }
            panes.put(id, pane.getParent() != null ? pane : control);
            for (Composite parent = pane.getParent(); parent instanceof SashForm sash; parent = parent.getParent()) {
                if (!found.contains(sash)) {
                    found.add(sash);
                }
            }
        });
        found.sort(Comparator.comparingInt(WindowManager::getDepth).reversed());
        found.forEach(sash -> sashes.put(sash, sash.getWeights()));
    }

    @NotNull
    public ActionBase createPerspectiveAction(@NotNull String name) {
        final ActionBase action = new ActionBase(Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Perspective") {
            @Override
            protected void perform() {
                perspective = name;
                resetLayout();
            }
        };
        action.setToggle(true);
        action.setChecked(name.equals(perspective));
        perspectiveActions.put(action, name);
        return action;
    }

    @NotNull
    public ActionBase createResetLayoutAction() {
        return new ActionBase("Reset Layout") {
            @Override
            protected void perform() {
                resetLayout();
            }
        };
    }

    /** Maximises the active view, or restores the layout when a view is maximised. */
    @NotNull
    public ActionBase createMaximizeAction() {
        final ActionBase action = new ActionBase("Maximize View") {
            @Override
            protected void perform() {
                final String view = getActiveView();
                if (isMaximized() || view == null) {
                    restore();
                }
                else {
                    maximize(view);
                }
            }
        };
        action.setToggle(true);
        maximizeActions.add(action);
        return action;
    }

    /** Shows and activates the view {@code id}; disabled when the window has no such view. */
    @NotNull
    public ActionBase createShowViewAction(@NotNull String id) {
        final ActionBase action = new ActionBase("Show " + Character.toUpperCase(id.charAt(0)) + id.substring(1) + " View") {
            @Override
            protected void perform() {
                showView(id);
            }

            @Override
            protected boolean isEnabledNow() {
                return hasView(id);
            }
        };
        action.setEnabled(hasView(id));
        return action;
    }

    /** Shows the view (in its perspective's place, the maximised view restored if it is another) and activates it; null: no such view. */
    @Nullable
    public Control showView(@NotNull String id) {
        final Control control = views.get(id);
        if (control == null) {
            return null;
        }
        if (isMaximized() && !id.equals(active)) {
            restore();
        }
        if (hidden.remove(id)) {
            updateLayout();
        }
        activate(id);
        return control;
    }

    /** The active view: the one that last had the focus or was activated, if it is shown; else the first shown view. */
    @Nullable
    public String getActiveView() {
        final List<String> shown = getShownViews();
        return active != null && shown.contains(active) ? active : shown.isEmpty() ? null : shown.get(0);
    }

    /** Activates the view {@code step} places after (negative: before) the active one among the shown views, wrapping around. */
    public void activateNext(int step) {
        final List<String> shown = getShownViews();
        if (shown.isEmpty()) {
            return;
        }
        final int index = active != null ? shown.indexOf(active) : -1;
        final String next = shown.get(Math.floorMod(index < 0 ? (step > 0 ? 0 : -1) : index + step, shown.size()));
        if (isMaximized()) {
            maximize(next);
        }
        activate(next);
    }

    /** Hides the active view and activates the next one; the last shown view stays. */
    public void closeActiveView() {
        final String view = getActiveView();
        if (view == null || getShownViews().size() < 2) {
            return;
        }
        restore();
        active = view;
        activateNext(1);
        hidden.add(view);
        updateLayout();
    }

    public boolean canCloseActiveView() {
        return getShownViews().size() > 1;
    }

    @NotNull
    public String getPerspective() {
        return perspective;
    }

    public boolean hasView(@NotNull String id) {
        return views.containsKey(id);
    }

    public boolean isMaximized() {
        return sashes.keySet().stream().anyMatch(sash -> !sash.isDisposed() && sash.getMaximizedControl() != null);
    }

    /** The perspective's views shown with the weights of the start, nothing maximised. */
    private void resetLayout() {
        restore();
        hidden.clear();
        if ("review".equals(perspective)) {
            views.keySet().stream().filter(id -> !REVIEW_VIEWS.contains(id)).forEach(hidden::add);
        }
        sashes.forEach((sash, weights) -> {
            if (!sash.isDisposed()) {
                sash.setWeights(weights);
            }
        });
        updateLayout();
        perspectiveActions.forEach((action, name) -> action.setChecked(name.equals(perspective)));
    }

    private void maximize(@NotNull String id) {
        Control control = panes.get(id);
        for (Composite parent = control.getParent(); parent instanceof SashForm sash && sashes.containsKey(sash); parent = parent.getParent()) {
            sash.setMaximizedControl(control);
            control = sash;
        }
        maximizeActions.forEach(action -> action.setChecked(true));
    }

    private void restore() {
        sashes.keySet().stream().filter(sash -> !sash.isDisposed()).forEach(sash -> sash.setMaximizedControl(null));
        maximizeActions.forEach(action -> action.setChecked(false));
    }

    private void activate(@NotNull String id) {
        active = id;
        final Control control = views.get(id);
        if (!control.isDisposed() && !control.setFocus()) {
            control.forceFocus();
        }
    }

    @NotNull
    private List<String> getShownViews() {
        final List<String> shown = new ArrayList<>();
        views.forEach((id, control) -> {
            if (!hidden.contains(id) && !control.isDisposed()) {
                shown.add(id);
            }
        });
        return shown;
    }

    /** Shows the shown views, and each sash form that has a shown pane, innermost first; then lays them out again. */
    private void updateLayout() {
        panes.forEach((id, pane) -> {
            if (!pane.isDisposed()) {
                pane.setVisible(!hidden.contains(id));
            }
        });
        Composite top = null;
        for (SashForm sash : sashes.keySet()) {
            if (sash.isDisposed()) {
                continue;
            }
            boolean any = false;
            for (Control child : sash.getChildren()) {
                any |= !(child instanceof Sash) && child.getVisible();
            }
            sash.setVisible(any);
            sash.layout(true);
            top = sash.getParent();
        }
        if (top != null) {
            top.layout(true, true);
        }
    }

    private static int getDepth(@NotNull Control control) {
        int depth = 0;
        for (Composite parent = control.getParent(); parent != null; parent = parent.getParent()) {
            depth++;
        }
        return depth;
    }
}
