/*
 * Defines a notification hint whose text subclasses build, with links that postpone or dismiss it.
 * isDue combines the in-memory closed flag with the persisted HintState: dismissed, closed and
 * postponed-until. show opens the hint through the NotificationCenter and keeps the window so
 * close and hide can dispose it. Link clicks, close and postpone write to HintState, so the
 * outcome survives restarts according to the HintLifetime and ReappearStrategy given.
 */
package norterex;

import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a start-up hint: a text with action links, "remind me later" and "dismiss"; its state survives restarts
public abstract class HintBase {

    /**
     * These two link keys are used as they are, without the id prefix that linkKey adds.
     */
    private static final String REMIND_LATER = "remind-later";
    private static final String DISMISS = "dismiss";

    private final String id;
    private final String title;
    private final String description;
    private final HintLifetime lifetime;
    private final HintState state;
    private final boolean allowResolve;
    private final ReappearStrategy reappearStrategy;
    /**
     * Held in memory only; once set, isDue is false for this object.
     */
    private boolean closed;
    @Nullable
    private Shell window;

    protected HintBase(@NotNull String id, @NotNull String title, @NotNull String description, @NotNull HintLifetime lifetime,
                       @NotNull HintState state, boolean allowResolve, @NotNull ReappearStrategy reappearStrategy) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.lifetime = lifetime;
        this.state = state;
        this.allowResolve = allowResolve;
        this.reappearStrategy = reappearStrategy;
    }

    public abstract void buildDescription(@NotNull DescriptionBuilder descriptionBuilder);

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    // the one-line summary
    @NotNull
    public String getDescription() {
        return description;
    }

    // whether the hint closes by itself once its condition no longer holds
    public boolean isAllowResolve() {
        return allowResolve;
    }

    // not dismissed, not postponed, and not closed for good
    public boolean isDue() {
        // A postponed-until of 0, meaning never postponed, always passes the time check.
        return !closed && !state.isDismissed(id)
                && !(reappearStrategy == ReappearStrategy.NEVER && state.isClosed(id))
                && System.currentTimeMillis() >= state.getPostponedUntil(id);
    }

    public void show(@NotNull NotificationCenter center) {
        DescriptionBuilder text = new DescriptionBuilder();
        buildDescription(text);
        // The close callback clears window, so hide does not dispose a window that is already
        // gone.
        window = center.show(title, Severity.INFO, text, this::onLinkClicked, () -> window = null);
    }

    public void onLinkClicked(@NotNull String key) {
        if (REMIND_LATER.equals(key)) {
            // Postponing and then hiding also sets closed, so this object is not due again even
            // after the postponement ends.
            postpone();
            hide();
        }
        else if (DISMISS.equals(key)) {
            onDismiss();
        }
    }

    public void onDismiss() {
        close(true);
    }

    protected void postpone() {
        postponeDays(1);
    }

    protected final void postponeDays(int days) {
        // postponeDays(1) stores the current time plus 86,400,000 ms.
        state.postpone(id, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days));
    }

    // dismiss: the hint does not come again (for this run only if its lifetime is the session)
    public void close(boolean dismiss) {
        closed = true;
        // A dismiss of a SESSION hint only sets the in-memory closed flag. A plain close persists
        // the closed flag, which isDue checks only for ReappearStrategy.NEVER.
        if (dismiss && lifetime == HintLifetime.PERMANENT) {
            state.setDismissed(id);
        }
        else if (!dismiss) {
            state.setClosed(id);
        }
        hide();
    }

    private void hide() {
        closed = true;
        if (window != null && !window.isDisposed()) {
            window.dispose();
        }
    }

    @NotNull
    protected final String linkKey(@NotNull String name) {
        // For example, id "x" and name "open" give "x.open".
        return id + "." + name;
    }

    protected final void appendAction(@NotNull String label, @NotNull String key, @NotNull DescriptionBuilder builder) {
        builder.appendLink(label, key);
    }

    protected final void appendSeparator(@NotNull DescriptionBuilder builder) {
        builder.append("  |  ");
    }

    protected final void appendRemindLaterLink(@NotNull DescriptionBuilder builder) {
        builder.appendLink("Remind Me Later", REMIND_LATER);
    }

    protected final void appendDismissLink(@NotNull DescriptionBuilder builder) {
        builder.appendLink("Dismiss", DISMISS);
    }
}
