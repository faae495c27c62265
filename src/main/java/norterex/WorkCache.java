package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The commits a repository's Log starts from (HEAD, the anchor to display), kept between (re)loads of the Log. */
public final class WorkCache {
    private final @NotNull WorkingTreeConfig config;
    private final Set<CommitId> includedRefs = new LinkedHashSet<>();
    private boolean headSelected;
    private @Nullable AnchorSelectionStore selections;

    public WorkCache(@NotNull WorkingTreeConfig config, boolean headSelected) {
        this.config = config;
        this.headSelected = headSelected;
    }

    /** Also starts from the commits selected in the Branches sidebar ({@code selections}); {@code hook} is the Log's modify hook. */
    public WorkCache(@NotNull WorkingTreeConfig config, boolean headSelected, @NotNull LogModifyHook hook, @NotNull AnchorSelectionStore selections) {
        this(config, headSelected);
        this.selections = selections;
    }

    /** Chooses the start commits for {@code context}: HEAD (while selected) and the commit of {@code anchor}. */
    public synchronized void prepare(@NotNull LogContext context, @Nullable CommitAnchor anchor) {
        includedRefs.clear();
        CommitId head = context.getMainRef();
        if (headSelected && head != null) {
            includedRefs.add(head);
        }
        if (anchor != null) {
            includedRefs.add(anchor.getCommitId());
        }
    }

    /** Like {@link #prepare(LogContext, CommitAnchor)}, with the commits selected in the Branches sidebar and those of {@code selected} (selected before a reload). */
    public synchronized void prepare(@NotNull LogContext context, @Nullable Set selected, @Nullable CommitAnchor anchor) {
        prepare(context, anchor);
        if (selections != null) {
            for (String uri : selections.getSelection(context.getLayout()).getAnchors()) {
                if (uri.startsWith("commit://")) {
                    includedRefs.add(new CommitId(uri.substring("commit://".length())));
                }
            }
        }
        if (selected != null) {
            for (Object id : selected) {
                if (id instanceof CommitId) {
                    includedRefs.add((CommitId) id);
                }
            }
        }
    }

    /** Finds the commits of anchors for {@code context}. */
    public @NotNull AnchorResolver createLookup(@NotNull LogContext context) {
        return new AnchorResolver(context);
    }

    public synchronized @NotNull Set getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(includedRefs));
    }

    public @NotNull Set getIncludedRefs() {
        return getKeys();
    }

    public synchronized boolean hasHeadSelected() {
        return headSelected;
    }

    /** The start commits for {@code context} ({@code null}: not loaded yet), following its current HEAD. */
    public synchronized @NotNull CommitSelection selectCommits(@Nullable LogContext context) {
        Set<CommitId> commits = new LinkedHashSet<>(includedRefs);
        CommitId head = context != null ? context.getMainRef() : null;
        if (headSelected && head != null) {
            commits.add(head);
        }
        return new CommitSelection(commits, null);
    }

    /** Like {@link #selectCommits}, restricted to the start commits unless the configuration is unrestricted. */
    public synchronized @NotNull CommitSelection buildRefs(@Nullable LogContext context) {
        CommitSelection selection = selectCommits(context);
        return config.isUnrestricted() ? selection : new CommitSelection(selection.getCommits(), selection.getCommits());
    }
}
