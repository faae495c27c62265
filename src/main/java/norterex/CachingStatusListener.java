/*
 * Wraps a scan listener so that, when a rename detector is given, added, removed, untracked and
 * missing files are held back instead of passed on. Each held file becomes a ChangeEntry, which is
 * handed to the detector and mapped back to its Ref in sourceByEntry. All other files, directory
 * messages, status events and the cancellation query go straight to the subclass's forward
 * methods. Held Refs stay in four per-kind lists, exposed by getters and never cleared here.
 * Untracked and missing files are held only while the detector reports itself enabled.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CachingStatusListener implements ScanListener {

    protected abstract void forwardEntry(Ref entry);

    protected abstract void forwardMessage(@NotNull DirEntry m, @NotNull TreeNode node);

    protected abstract void forwardEvent(@NotNull Tag tag);

    protected abstract boolean isDelegateCancelled();

    public static CachingStatusListener create(RenameDetector2 renameDetector, ScanListener delegate) {
        return new DelegatingStatusListener(renameDetector, delegate);
    }

    private static final Logger LOG = LoggerFactory.getLogger("norterex.core.status.rename");

    private final RenameDetector2 renameDetector;
    /**
     * Keyed by ChangeEntry instances; ChangeEntry does not override equals or hashCode, so lookups
     * work by object identity and need the exact instance that was recorded.
     */
    private final Map       sourceByEntry = new HashMap<>();
    private final List                  addedEntries;
    private final List                  untrackedEntries;
    private final List                  removedEntries;
    private final List                  missingEntries;

    protected CachingStatusListener(@Nullable RenameDetector2 renameDetector) {
        this.renameDetector = renameDetector;
        this.addedEntries = new ArrayList<>();
        this.untrackedEntries = new ArrayList<>();
        this.removedEntries = new ArrayList<>();
        this.missingEntries = new ArrayList<>();
    }

    @Override
    public final void onFile(@NotNull Ref entry) {
        // With no detector nothing is cached, and every file reaches forwardEntry unchanged.
        if (renameDetector == null) {
            forwardEntry(entry);
            return;
        }

        EntryData info = entry.getEntryData();
        // Entry data may be absent; then only the flag-based untracked and missing branches or
        // plain forwarding can apply.
        EntryType entryType = info != null ? info.getType() : null;
        ObjectKind kind = entry.getFlags().getKind();
        Range fromPath = entry.getHeadPath();
        Range toPath = entry.getWorktreePath();
        // Added and removed are tested first and do not depend on isEnabled, so such files are
        // cached even when the detector is disabled.
        if (entryType == EntryType.ADDED) {
            LOG.debug(() -> "Caching ADDED file " + toPath);
            addedEntries.add(entry);
            recordEntry(entry, ChangeEntry.fromStatus(fromPath, toPath, ChangeType.added, info));
        } else if (entryType == EntryType.REMOVED) {
            LOG.debug(() -> "Caching REMOVED file " + toPath);
            removedEntries.add(entry);
            recordEntry(entry, ChangeEntry.fromStatus(fromPath, toPath, ChangeType.removed, info));
        } else if (kind == ObjectKind.UNTRACKED && renameDetector.isEnabled()) {
            LOG.debug(() -> "Caching UNRACKED file " + toPath);
            untrackedEntries.add(entry);
            // Untracked changes take size and timestamp from the Ref itself and carry no object
            // id.
            recordEntry(entry, ChangeEntry.of(fromPath, toPath, ChangeType.untracked, entry.getSize(), entry.getLastModified()));
        } else if (kind == ObjectKind.MISSING && renameDetector.isEnabled()) {
            LOG.debug(() -> "Caching MISSING file " + toPath);
            missingEntries.add(entry);
            // Missing changes go through fromStatus, so the entry data is passed through
            // Check.requireNotNull rather than allowed to be null.
            recordEntry(entry, ChangeEntry.fromStatus(fromPath, toPath, ChangeType.missing, Check.requireNotNull(info)));
        } else {
            forwardEntry(entry);
        }
    }

    @Override
    public final void onDirectory(@NotNull DirEntry m, @NotNull TreeNode node) {
        forwardMessage(m, node);
    }

    @Override
    public final void onStatus(@NotNull Tag event) {
        forwardEvent(event);
    }

    @Override
    public final boolean isCancelled() {
        return isDelegateCancelled();
    }

    /**
     * Returns the live map, not a copy, so callers see later additions and can modify it.
     */
    public final Map getSourceByEntry() {
        return sourceByEntry;
    }

    public final List getAddedEntries() {
        return addedEntries;
    }

    public final List getUntrackedEntries() {
        return untrackedEntries;
    }

    public final List getRemovedEntries() {
        return removedEntries;
    }

    public final List getMissingEntries() {
        return missingEntries;
    }

    /**
     * The detector receives the change before the map links it to its source, so a ChangeEntry the
     * detector reports later can be traced back to the original Ref.
     */
    private void recordEntry(Ref entry, ChangeEntry change) {
        Check.requireNotNull(renameDetector).addChange(change);
        sourceByEntry.put(change, entry);
    }
}
