/*
 * Renders repository and branch tree nodes. It picks an icon with sync and ahead/behind flags,
 * appends a short summary after the node name, and builds a longer description covering location,
 * branch, tracking, revision and any in-progress operation. Every entry point returns early for
 * nodes that are not RepoBranchNode. Tracking data comes from the TrackingStateProvider,
 * per-repository view state from the inherited repoStates, and merge-head names from the
 * NiceNameProvider. computeIcon refills one shared IconNode on each call, so what it returns
 * reflects only the latest call.
 */
package norterex;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchNodeRenderer extends BaseRenderer<Node> {
    private final TrackingStateProvider stateProvider;
    private final NiceNameProvider niceNames;

    /**
     * rootNode is the icon tree that computeIcon returns for every node. iconSlot receives the
     * branch icon, and flagSlot receives the ahead/behind flags or is hidden.
     */
    private final IconNode rootNode;
    private final IconSlot iconSlot;
    private final IconSlot flagSlot;

    /**
     * Writes the ref-kind marker in bold. For local refs, a changed state replaces the kind text
     * with the current glyph. For other kinds, the glyph is appended after the kind text when
     * changed, except for stash, other, remote and tag, which never get it.
     */
    public static void writeBranchIcon(@NotNull RefKind kind, boolean changed, DescriptionBuilder description) {
        description.setBold(true);
        if (kind == RefKind.LOCAL) {
            if (!changed) {
                description.append(RefKind.describe(kind));
            } else {
                description.append(Glyphs.current());
            }
        } else {
            description.append(RefKind.describe(kind));
            if (kind != RefKind.STASH && kind != RefKind.OTHER && kind != RefKind.REMOTE && kind != RefKind.TAG) {
                if (changed) {
                    description.append(Glyphs.current());
                }
            }
        }
        description.setBold(false);
    }

    public BranchNodeRenderer(@NotNull TrackingStateProvider stateProvider, @NotNull RenderContext context, @NotNull NiceNameProvider niceNames) {
        super(context);
        this.stateProvider = stateProvider;
        this.niceNames = niceNames;
        // The node starts with the local, brightness-0 branch icon, so it has content before the
        // first computeIcon call.
        this.rootNode = IconNode.of(BranchIcon.of(RefKind.LOCAL, 0).get(false, false), 0, 0);
        this.iconSlot = this.rootNode.getSlot();
        this.flagSlot = this.rootNode.getSlot();
    }

    @Override
    @Nullable
    public Icon createIcon(Node node, ViewContext ignored, @NotNull TextStyle style, RenderContext state) {
        // isNew is always false here, so the brightness comes from the node's sync state.
        return this.computeIcon(node, state, false);
    }

    @Override
    public boolean writeSummary(Node node, RenderContext state, ViewContext ignored, DescriptionBuilder builder) {
        if (!(node instanceof RepoBranchNode)) {
            return false;
        } else {
            RepoBranchNode branch = (RepoBranchNode) node;
            // Outside the BRANCH range, the range's own name is appended only when it differs from
            // the node name. For example, node "work" in a range named "feature/work" gets "
            // (feature/work)".
            if (!branch.getRange().equals(NodeRange.BRANCH)) {
                String nodeName = branch.getName();
                String originalName = branch.getRange().getName();
                if (!Objects.equals(nodeName, originalName)) {
                    builder.append(" (" + originalName + ")");
                }
                return true;
            } else {
                // BRANCH-range nodes get the head branch, detached commit or repository state
                // appended instead.
                this.writeBranchName(branch.getRepo(), needsRefresh(branch), state, builder);
                return true;
            }
        }
    }

    @Override
    public void writeLabel(Node node, ViewContext viewContext, DescriptionBuilder description) {
        if (!(node instanceof RepoBranchNode)) {
            return;
        } else {
            RepoBranchNode branch = (RepoBranchNode) node;
            if (branch.getRange().equals(NodeRange.BRANCH)) {
                GitFlowContext repo = branch.getRepo();
                RepoStatus repoStatus = repo.getStatus();
                if (repoStatus != null) {
                    // When viewContext is null, repoState is null too. Cloning is checked before
                    // status. Unlike an abnormal status, which returns here, the cloning text
                    // still continues on to the kind marker and commit details below.
                    RepoViewState repoState = viewContext != null ? this.repoStates.get(viewContext.getRepoKey(), false) : null;
                    if (repoState != null && repoState.isCloning()) {
                        description.append("Repository is ");
                        description.setBold(true);
                        description.append("cloning");
                        description.setBold(false);
                    } else if (repoStatus != RepoStatus.NORMAL) {
                        description.append("Repository at ");
                        description.append(PathAliases.shorten(repo.getPath()));
                        description.append(" is ");
                        description.setBold(true);
                        description.append(repoStatus.toString());
                        description.setBold(false);
                        return;
                    }
                }
            }

            // A node counts as changed when either its local or its remote sync state is anything
            // other than NONE.
            writeBranchIcon(branch.getKind(), branch.getLocalSync() != SyncState.NONE || branch.getRemoteSync() != SyncState.NONE, description);
            if (branch.getRange().equals(NodeRange.BRANCH)) {
                this.writeCommitDetails(branch.getRepo(), needsRefresh(branch), description);
            }

        }
    }

    /**
     * Writes nothing when the status is null. An abnormal status or an in-progress operation
     * replaces the branch text entirely. Otherwise it shows the head branch, else the first listed
     * ref, else the detached commit, else a placeholder.
     */
    protected final void writeBranchName(@NotNull GitFlowContext context, boolean isNew, @NotNull RenderContext state, @NotNull DescriptionBuilder builder) {
        RepoStatus status = context.getStatus();
        if (status == null) {
            return;
        }

        if (status != RepoStatus.NORMAL) {
            builder.append(" <" + status + ">", Markers.NORMAL);
        } else {
            RepositoryStateType stateType = context.getStateType();
            if (stateType == RepositoryStateType.REBASING) {
                builder.append(" <rebasing>", Markers.HIGHLIGHT);
            } else if (stateType == RepositoryStateType.MERGING) {
                builder.append(" <merging>", Markers.HIGHLIGHT);
            } else if (stateType == RepositoryStateType.CHERRY_PICKING) {
                builder.append(" <cherry-picking>", Markers.HIGHLIGHT);
            } else if (stateType == RepositoryStateType.REVERTING) {
                builder.append(" <reverting>", Markers.HIGHLIGHT);
            } else if (stateType == RepositoryStateType.BISECTING) {
                builder.append(" <bisecting>", Markers.HIGHLIGHT);
            } else {
                BranchName branch = context.getHeadBranch();
                DetachedRef detachedRef = context.getDetachedRef();
                List<BranchName> branchList = getRefs(context, isNew);
                RevisionInfo rev = context.getRevisionInfo();
                Long revisionNumber = rev != null ? rev.getNumber() : null;
                // Unselected rows switch to the normal marker. Selected rows keep whatever marker
                // the builder already has.
                if (!state.isSelected()) {
                    builder.setMarker(Markers.NORMAL);
                }

                if (branch != null) {
                    builder.append(" (");
                    builder.append(branch.getName());
                    // A named branch hides a negative revision number. The detached case below
                    // prints any non-null number.
                    if (revisionNumber != null && revisionNumber >= 0L) {
                        builder.append(", r");
                        builder.append(String.valueOf(revisionNumber.longValue()));
                    }
                    builder.append(")");
                } else {
                    String title;
                    // branchList is non-null only when isNew is true and at least one ref name
                    // exists, so index 0 is always present. When there are two or more refs, an
                    // extra label follows the first name.
                    if (branchList != null) {
                        title = ((BranchName) branchList.get(0)).getName();
                        builder.append(" (");
                        builder.setMuted(true);
                        builder.append(title);
                        if (branchList.size() >= 2) {
                            builder.append(ButtonLabels.label(""));
                        }
                        builder.setMuted(false);
                        builder.append(")");
                    } else if (detachedRef != null) {
                        builder.append(" (");
                        // Produces the formatted revision, then an optional r-number, then the
                        // abbreviated hash in muted text, all inside parentheses.
                        String sha = Abbreviations.abbreviate(detachedRef.getHash());
                        title = RevisionLabels.format(detachedRef.getRevision());
                        builder.append(title);
                        if (revisionNumber != null) {
                            builder.append(", r");
                            builder.append(String.valueOf(revisionNumber.longValue()));
                        }

                        builder.append(": ");
                        builder.setMuted(true);
                        builder.append(sha);
                        builder.setMuted(false);
                        builder.append(")");
                    } else {
                        // Reached only when there is no head branch, no ref list and no detached
                        // ref.
                        builder.setMarker(Markers.NORMAL);
                        builder.append(" (<unknown branch/commit>)");
                    }
                }

            }
        }
    }

    /**
     * When isNew is true, the Location line is left out. With a head branch, it writes the branch
     * and then the upstream, push and ahead/behind lines, but only when tracking state is known.
     * Without a head branch, it writes the head commit hash and, for new nodes, its refs. The
     * revision number and any in-progress operation follow in both cases.
     */
    protected final void writeCommitDetails(@NotNull GitFlowContext context, boolean isNew, @NotNull DescriptionBuilder builder) {
        if (!isNew) {
            Path path = context.getPath();
            builder.newLines(1);
            Sections.writeHeading("Location", builder);
            builder.append(PathAliases.getInstance().alias(PathUtils.normalize(path)));
        }

        BranchName branch = context.getHeadBranch();
        if (branch != null) {
            BranchDetails.writeBranch(branch, builder);
            RefEntry ref = context.getRefs().find(branch);
            BranchTrackingState trackingState = this.stateProvider.getState(context);
            if (trackingState != null) {
                // An upstream is available only from a TrackingRefEntry. Any other entry, or no
                // entry at all, passes null.
                BranchName upstream = ref instanceof TrackingRefEntry ? ((TrackingRefEntry) ref).getTarget() : null;
                BranchDetails.writeUpstream(branch, trackingState.getPushBranch(), upstream, builder);
                BranchDetails.writePushInfo(branch, trackingState.getPushBranch(), trackingState.getRebaseTarget(), builder);
                BranchDetails.writeAheadBehind(trackingState.getPushBranch(), trackingState.getRebaseTarget(), trackingState.getAhead(), trackingState.getBehind(), context.getRevisionInfo(), builder);
            }
        } else {
            CommitId commitId = context.getHeadCommit();
            if (commitId != null) {
                builder.newLines(1);
                Sections.writeHeading("Commit", builder);
                builder.append(commitId.getHash());
                List<BranchName> branchList = getRefs(context, isNew);
                if (branchList != null) {
                    builder.newLines(1);
                    Sections.writeHeading(" with Refs", builder);
                    int additions = 0;

                    // comma-separated, starting a new line after every eleven refs
                    Iterator<BranchName> iterator = branchList.iterator();
                    // The counter resets after each break, so with 13 refs the break falls after
                    // the 11th ref's comma, and the last ref gets no trailing comma.
                    while (iterator.hasNext()) {
                        builder.append(iterator.next().getName());
                        if (iterator.hasNext()) {
                            builder.append(",");
                            if (++additions > 10) {
                                builder.newLines(1);
                                additions = 0;
                            } else {
                                builder.append(" ");
                            }
                        }
                    }
                }
            }
        }

        RevisionInfo rev = context.getRevisionInfo();
        Long revisionNumber = rev != null ? rev.getNumber() : null;
        // The revision is written whenever a number exists, including for detached heads and for
        // branches whose number is negative.
        if (revisionNumber != null) {
            builder.newLines(1);
            Sections.writeHeading("Revision", builder);
            builder.append(String.valueOf(revisionNumber));
        }

        RepositoryStateType stateType = context.getStateType();
        if (stateType == RepositoryStateType.REBASING) {
            builder.newLines(1);
            builder.append("Rebasing");
        } else if (stateType == RepositoryStateType.MERGING) {
            builder.newLines(1);
            builder.append("Merging ");
            StringBuilder items = new StringBuilder();
            // Each merge head shows its nice name when the provider has one, and its SHA
            // otherwise.
            StringUtils.join(context.getMergeHeads().getItems(), items, (oxid) -> {
                String niceName = this.niceNames.getNiceName(context, oxid);
                return niceName != null ? niceName : oxid.getSha();
            });
            builder.append(items.toString());
        } else if (stateType == RepositoryStateType.CHERRY_PICKING) {
            builder.newLines(1);
            builder.append("Cherry-picking");
        } else if (stateType == RepositoryStateType.REVERTING) {
            builder.newLines(1);
            builder.append("Reverting");
        } else if (stateType == RepositoryStateType.BISECTING) {
            builder.newLines(1);
            builder.append("Bisecting");
        }

    }

    /**
     * Only nodes whose range is attached look up their repository. Detached ones get the plain
     * kind icon, with the flag slot hidden. For attached ones the icon is chosen in this order:
     * cloning, locked, any other abnormal status, missing repository, any in-progress operation,
     * and finally the kind icon at the computed brightness.
     */
    @Nullable
    protected Icon computeIcon(@NotNull Node node, @NotNull RenderContext state, boolean isNew) {
        if (!(node instanceof RepoBranchNode)) {
            return null;
        } else {
            RepoBranchNode branch = (RepoBranchNode) node;
            RefKind kind = branch.getKind();
            GitFlowContext context = branch.getRange().isAttached() ? branch.getRepo() : null;
            RepoViewState repoState = context != null ? this.repoStates.get(context.getPath(), false) : null;
            // isNew forces full brightness 2. Otherwise a dirty repository raises a no-sync node
            // from 0 to 1.
            int brightness = isNew ? 2 : computeState(branch, repoState != null && repoState.isDirty());
            Icon icon;
            if (context != null) {
                RepoStatus status = context.getStatus();
                BranchIcon branchIcon;
                if (repoState != null && repoState.isCloning()) {
                    branchIcon = BranchIcon.CLONING;
                } else if (status != null && status != RepoStatus.NORMAL) {
                    if (status == RepoStatus.LOCKED) {
                        branchIcon = BranchIcon.LOCKED;
                    } else {
                        branchIcon = BranchIcon.ERROR;
                    }
                } else if (context.isMissing()) {
                    branchIcon = BranchIcon.MISSING;
                } else if (context.getStateType() != RepositoryStateType.NONE) {
                    branchIcon = BranchIcon.OPERATION;
                } else {
                    branchIcon = BranchIcon.of(kind, brightness);
                }

                icon = branchIcon.get(state.isSelected(), true);
                boolean needsPull = false;
                // The second flag starts from repoState's isBehind and then adds a positive behind
                // count. The first flag is true only for a positive ahead count. Tracking state,
                // when present, replaces repoState's counts but not its isBehind.
                boolean hasUnpushed = repoState != null && repoState.isBehind();
                BranchTrackingState trackingState = this.stateProvider.getState(context);
                if (trackingState != null) {
                    needsPull = trackingState.getAhead() > 0;
                    hasUnpushed |= trackingState.getBehind() > 0;
                } else if (repoState != null) {
                    needsPull = repoState.getAhead() > 0;
                    hasUnpushed |= repoState.getBehind() > 0;
                }

                setIconState(needsPull, hasUnpushed, this.flagSlot);
            } else {
                icon = BranchIcon.of(kind, brightness).get(state.isSelected(), false);
                this.flagSlot.setVisible(false);
            }

            // The same rootNode is returned for every node, so an earlier result changes when this
            // method runs again.
            this.iconSlot.setIcon(icon);
            return this.rootNode;
        }
    }

    /**
     * True when the node's range is attached but its parent is not. Callers pass this result as
     * isNew.
     */
    private static boolean needsRefresh(RepoBranchNode parent) {
        return !parent.getParent().isAttached() && parent.getRange().isAttached();
    }

    @Nullable
    private static List<BranchName> getRefs(@NotNull GitFlowContext context, boolean withRefs) {
        if (!withRefs) {
            return null;
        } else {
            List<BranchName> refNames = context.getRefNames();
            return refNames.size() >= 1 ? refNames : null;
        }
    }

    /**
     * Returns 2 when either side is fully synced. It returns 1 when either side is partially
     * synced or isActive is true, and 0 otherwise. For example, local PARTIAL with remote NONE
     * gives 1.
     */
    private static int computeState(RepoBranchNode parent, boolean isActive) {
        if (parent.getLocalSync() != SyncState.FULL && parent.getRemoteSync() != SyncState.FULL) {
            return parent.getLocalSync() != SyncState.PARTIAL && parent.getRemoteSync() != SyncState.PARTIAL && !isActive ? 0 : 1;
        } else {
            return 2;
        }
    }
}
