package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Log window last built of one repository's branches (the overview of the Branches view), kept per repository
 * so that the next refresh can reuse its nodes.
 */
public final class LogRepoState {
    private final RepoKey repository;
    private final List branches;
    private final List visibleTags;
    private final List remoteEntries;
    private final List tags;
    private final List visibleRefs;
    private final RepoRefs refs;
    private final Object localInfo;
    private final Object remoteInfo;
    private final Object resolution;
    @Nullable
    private final Object showAllTagsAction;

    public LogRepoState(@NotNull RepoKey repository, @NotNull List branches, @NotNull List visibleTags, @NotNull List remoteEntries,
                        @NotNull List tags, @NotNull List visibleRefs, @NotNull RepoRefs refs, Object localInfo, Object remoteInfo,
                        Object resolution, @Nullable Object showAllTagsAction) {
        this.repository = repository;
        this.branches = branches;
        this.visibleTags = visibleTags;
        this.remoteEntries = remoteEntries;
        this.tags = tags;
        this.visibleRefs = visibleRefs;
        this.refs = refs;
        this.localInfo = localInfo;
        this.remoteInfo = remoteInfo;
        this.resolution = resolution;
        this.showAllTagsAction = showAllTagsAction;
    }

    @NotNull
    public RepoKey getRepository() {
        return repository;
    }

    @NotNull
    public List getBranches() {
        return branches;
    }

    @NotNull
    public List getVisibleTags() {
        return visibleTags;
    }

    @NotNull
    public List getRemoteEntries() {
        return remoteEntries;
    }

    @NotNull
    public List getTags() {
        return tags;
    }

    /** The refs loaded for display; the next refresh shows them again. */
    @NotNull
    public List getVisibleRefs() {
        return visibleRefs;
    }

    @NotNull
    public RepoRefs getRefs() {
        return refs;
    }

    public Object getLocalInfo() {
        return localInfo;
    }

    public Object getRemoteInfo() {
        return remoteInfo;
    }

    public Object getResolution() {
        return resolution;
    }

    /** The action that lifts the limit of shown tags, null when none were left out. */
    @Nullable
    public Object getShowAllTagsAction() {
        return showAllTagsAction;
    }
}
