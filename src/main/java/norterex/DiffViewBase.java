package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view showing the diff of one selected item (a changed file): subclasses say how an item is loaded
 * ({@link #createLoader}) and titled; this class loads it in the background and shows it in the {@link DiffController}.
 */
public abstract class DiffViewBase {
    private final DiffSettings settings;
    private final ViewContext viewContext;
    private final ContentOptions contentOptions;
    private final DiffActions fileActions;
    private final DiffController controller = new DiffController(this);
    private final List<Consumer<ChangeEvent>> listeners = new CopyOnWriteArrayList<>();
    private ViewInitializer initializer;
    private ClientEnvironmentFactory environmentFactory;
    private ContentsFactory contentsFactory;
    private Object selectedChange;
    private PreviewSource previewSource;
    private Refresher refresher;

    protected DiffViewBase(@NotNull DiffSettings settings, @NotNull ViewContext viewContext, @NotNull ContentOptions contentOptions, @NotNull DiffActions fileActions) {
        this.settings = settings;
        this.viewContext = viewContext;
        this.contentOptions = contentOptions;
        this.fileActions = fileActions;
        settings.getEvents().addListener(event -> controller.redraw());
    }

    /** The next (direction 1) or previous (-1) item that has a diff, selected; null if there is none. */
    @Nullable
    public abstract Object findChange(int direction);

    @NotNull
    protected abstract Refresher createRefresher();

    @NotNull
    public abstract SelectionState getSelectionState();

    public abstract Composite createControl(Composite parent, ControlContext ctx);

    @NotNull
    protected abstract PreviewSpec createLoader(@NotNull Object data);

    protected abstract String getChangeLabel(Object data);

    protected abstract boolean isSameItem(@NotNull Object item1, @NotNull Object item2);

    public abstract boolean isIgnoreWhitespace();

    public abstract void setIgnoreWhitespace(boolean ignoreWhitespace);

    /** The toggle "Compact Changes": only the changed blocks with a few equal lines around them, the others skipped. */
    @NotNull
    public ActionBase createCompactAction() {
        ActionBase action = new ActionBase("Compact Changes") {
            @Override
            protected void perform() {
                settings.setCompactLines(!settings.isCompactLines());
            }
        };
        action.setToggle(true);
        action.setChecked(settings.isCompactLines());
        settings.getEvents().addListener(event -> {
            action.setChecked(settings.isCompactLines());
            action.updateState(); // the toolbar's button follows View > Compact Changes
        });
        return action;
    }

    /** The toggle "Ignore Whitespace": whitespace changes do not count in the diff. */
    @NotNull
    public ActionBase createWhitespaceAction() {
        ActionBase action = new ActionBase("Ignore Whitespace") {
            @Override
            protected void perform() {
                setIgnoreWhitespace(!isIgnoreWhitespace());
                setChecked(isIgnoreWhitespace());
            }
        };
        action.setToggle(true);
        action.setChecked(isIgnoreWhitespace());
        addListener(event -> { // the Files tables' layout sets the choice too: the toolbar's button follows
            action.setChecked(isIgnoreWhitespace());
            action.updateState();
        });
        return action;
    }

    @NotNull
    public DiffSettings getSettings() {
        return settings;
    }

    @NotNull
    public ViewContext getViewContext() {
        return viewContext;
    }

    @NotNull
    public DiffController getViewer() {
        return controller;
    }

    @NotNull
    public DiffController getController() {
        return controller;
    }

    @NotNull
    public Refresher getRefresher() {
        if (refresher == null) {
            refresher = createRefresher();
        }
        return refresher;
    }

    @Nullable
    public Object getSelectedChange() {
        return selectedChange;
    }

    /** The loader of the diff shown (or being loaded). */
    @Nullable
    public PreviewSource getPreviewSource() {
        return previewSource;
    }

    public void addListener(@NotNull Consumer<ChangeEvent> listener) {
        listeners.add(listener);
    }

    protected void fireEvent(@NotNull ChangeEvent event) {
        for (Consumer<ChangeEvent> listener : listeners) {
            listener.accept(event);
        }
    }

    protected void setInitializer(@NotNull ViewInitializer initializer) {
        this.initializer = initializer;
    }

    /** Enables loading: diffs are read through {@code environmentFactory} into lines made by {@code contentsFactory}. */
    protected void initializeLoaders(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull ContentsFactory contentsFactory) {
        this.environmentFactory = environmentFactory;
        this.contentsFactory = contentsFactory;
        reload();
    }

    /** Shows the diff of {@code change} (nothing for null). */
    protected void selectChange(@Nullable Object change, @NotNull ChangeEvent event) {
        selectedChange = change;
        reload();
        fireEvent(event);
    }

    /** Creates the diff text in {@code parent}; {@code editable} is not supported: the text is read-only. */
    @NotNull
    protected Composite createControl(@NotNull Composite parent, boolean editable, @NotNull ControlContext ctx) {
        Composite control = controller.createControl(parent, fileActions);
        ctx.controlCreated(control);
        return control;
    }

    /** Saves the edited lines of the shown diff's right (else left) side, 500 ms later (only the newest edit of a file). */
    void saveLines(boolean right, @NotNull BlockList blocks) {
        if (initializer != null && previewSource instanceof PreviewLoader) {
            initializer.saveLines((PreviewLoader) previewSource, right, blocks);
        }
    }

    // loads the selected item's diff in the background and shows it unless another item was selected meanwhile
    void reload() {
        Object item = selectedChange;
        if (item == null || initializer == null || environmentFactory == null) {
            previewSource = null;
            controller.clear();
            return;
        }
        PreviewSpec spec = createLoader(item);
        PreviewLoader loader = new PreviewLoader(spec, environmentFactory, contentsFactory, contentOptions.withIgnoreWhitespace(spec.isIgnoreWhitespace()));
        previewSource = loader;
        initializer.load(loader, result -> {
            if (previewSource == loader) {
                controller.show(getChangeLabel(item), result);
            }
        });
    }
}
