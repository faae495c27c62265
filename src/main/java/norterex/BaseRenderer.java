package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Draws the rows of a tree of {@code T}: a row's icon, its label and the summary after it, and its tooltip. */
public abstract class BaseRenderer<T> {
    @NotNull
    protected final RenderContext context;
    /** What the view knows of its repositories, kept up to date by the view. */
    protected final RepoViewState.Store repoStates = new RepoViewState.Store();

    protected BaseRenderer(@NotNull RenderContext context) {
        this.context = context;
    }

    @Nullable
    public abstract Icon createIcon(T node, ViewContext viewContext, @NotNull TextStyle style, RenderContext state);

    /** Writes what follows the row's name; whether there was anything to write. */
    public abstract boolean writeSummary(T node, RenderContext state, ViewContext viewContext, DescriptionBuilder builder);

    /** Writes the row's tooltip. */
    public abstract void writeLabel(T node, ViewContext viewContext, DescriptionBuilder description);

    /** Shows in {@code slot} whether there are commits to pull and/or to push; hides it when neither. */
    protected static void setIconState(boolean needsPull, boolean hasUnpushed, @NotNull IconSlot slot) {
        slot.setVisible(needsPull || hasUnpushed);
        slot.setIcon(needsPull ? (hasUnpushed ? BranchIcon.PULL_PUSH : BranchIcon.PULL).get(false, true) : hasUnpushed ? BranchIcon.PUSH.get(false, true) : null);
    }
}
