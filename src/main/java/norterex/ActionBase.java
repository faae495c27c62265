package norterex;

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

    protected ActionBase() {
    }

    protected ActionBase(@Nullable String text) {
        this.text = text;
    }

    protected abstract void perform();

    public final void start() {
        if (enabled) {
            perform();
        }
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
}
