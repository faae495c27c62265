package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The model of a repository view: its state, its tree nodes with their expansion, and the one refresh running for it. */
public abstract class ViewModel implements RefCallback {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.view");

    private final ViewType type;
    private final ViewConfig config;
    private final UiContext parent;
    private final Defaults defaults;
    private final List nodes = new ArrayList();
    private final Map expanded = new HashMap();
    private final List<Runnable> stateListeners = new ArrayList<>();
    private Object state;
    private Flag runningCancel;
    private boolean disposed;

    protected ViewModel(@NotNull ViewType type, @NotNull ViewConfig config, @Nullable UiContext parent, @NotNull Defaults defaults) {
        this.type = type;
        this.config = config;
        this.parent = parent;
        this.defaults = defaults;
    }

    /** Whether {@code state} is the state of what the view shows now. */
    public abstract boolean isCurrent(@Nullable Object state);

    @NotNull
    public ViewType getType() {
        return type;
    }

    @Nullable
    public UiContext getParent() {
        return parent;
    }

    @Nullable
    public Object getState() {
        return state;
    }

    public void setState(@Nullable Object state) {
        this.state = state;
        stateListeners.forEach(Runnable::run);
    }

    /** Runs {@code listener} (on the thread that sets it) each time the state is set. */
    public void addStateListener(@NotNull Runnable listener) {
        stateListeners.add(listener);
    }

    @NotNull
    public List getNodes() {
        return nodes;
    }

    public void setNodes(@NotNull List nodes) {
        this.nodes.clear();
        this.nodes.addAll(nodes);
    }

    public boolean isExpanded(@NotNull Object node) {
        Boolean value = (Boolean)expanded.get(node);
        return value != null ? value : defaults.isExpanded(node);
    }

    public void setExpanded(@NotNull Object node, boolean expand) {
        expanded.put(node, expand);
    }

    /** Cancels the refresh that runs and starts {@code task} (if any) in the background. */
    public synchronized void setTask(@Nullable ViewTask task) {
        if (runningCancel != null) {
            runningCancel.set(true);
            runningCancel = null;
        }
        if (task == null || disposed) {
            return;
        }
        Flag cancel = new Flag();
        runningCancel = cancel;
        Thread thread = new Thread(() -> {
            try {
                task.execute(cancel);
            } catch (RuntimeException ex) {
                LOG.error(ex.getMessage(), ex);
            }
        }, task.getName());
        thread.setDaemon(true);
        thread.start();
    }

    /** Applies a refresh result on the UI thread, unless the view is gone by then. */
    @Override
    public void submit(@NotNull RefreshResult result) {
        Display.getDefault().asyncExec(() -> {
            if (!isDisposed()) {
                result.apply(this);
            }
        });
    }

    public synchronized boolean isDisposed() {
        return disposed;
    }

    public synchronized void dispose() {
        disposed = true;
        setTask(null);
    }

    @NotNull
    protected ViewConfig getConfig() {
        return config;
    }
}
