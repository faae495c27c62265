package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu or toolbar action: its label, icon, enabled and checked state, and what it performs.
 */
public abstract class ActionBase {
    @Nullable
    private String text;
    @Nullable
    private String description;
    @Nullable
    private Image icon;
    private boolean enabled = true;
    private boolean toggle;
    private boolean checked;
    @NotNull
    private Visibility visibility = Visibility.on;
    private final List<Runnable> stateListeners = new ArrayList<>();

    protected ActionBase() {
    }

    protected ActionBase(@Nullable String text) {
        this.text = text;
    }

    protected abstract void perform();

    /** Identifies the kind of action, e.g. in an order the user chose. */
    @NotNull
    public String getId() {
        return getClass().getName();
    }

    /** Whether the action is currently in effect (e.g. a mode it switches on); inactive ones are shown but do nothing. */
    protected boolean isActive() {
        return true;
    }

    public final void start() {
        if (enabled && isActive()) {
            perform();
        }
    }

    @NotNull
    public ActionInfo getInfo() {
        return new ActionInfo(this);
    }

    @Nullable
    public String getText() {
        return text;
    }

    public void setText(@Nullable String text) {
        this.text = text;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public Image getIcon() {
        return icon;
    }

    public void setIcon(@Nullable Image icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // a subclass's condition for being enabled; updateState() applies it
    protected boolean isEnabledNow() {
        return enabled;
    }

    // also shows the new state on the buttons made for the action (ButtonFactory)
    public void updateState() {
        setEnabled(isEnabledNow());
        for (Runnable listener : stateListeners) {
            listener.run();
        }
    }

    public void addStateListener(@NotNull Runnable listener) {
        stateListeners.add(listener);
    }

    public boolean isToggle() {
        return toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    protected boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @NotNull
    public Visibility getVisibility() {
        return visibility;
    }

    public void setVisibility(@NotNull Visibility visibility) {
        this.visibility = visibility;
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? Visibility.on : Visibility.off);
    }

    /** The model whose state the action shows (a check item follows a selection): the action becomes a toggle. */
    protected void setSource(@NotNull Object source) {
        setToggle(true);
    }

    /** The view the action is shown on (most actions don't need it). */
    public void setPanel(@Nullable ViewPanel panel) {
    }

    /** Whether the action is offered at all (its visibility is on). */
    public boolean isAvailable() {
        return visibility == Visibility.on;
    }
}
