/*
 * Per-repository journal page: the collected paths and journal entry, plus the head commit and
 * store stamp that the updater compares to decide whether a page needs reloading.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class JournalState
extends StateHolder {
    private List paths;
    private CommitId headRef;
    private long storeStamp;
    private JournalEntry journalEntry;

    public JournalState() {
        this.paths = new ArrayList();
    }

    public List getPaths() {
        // The view wraps the list held at the time of the call, and setPaths replaces that list,
        // so a view taken earlier keeps its old contents.
        return Collections.unmodifiableList(this.paths);
    }

    @Nullable
    public JournalEntry getJournalEntry() {
        return this.journalEntry;
    }

    public void setPaths(@NotNull List list, @Nullable JournalEntry journalEntry) {
        this.journalEntry = journalEntry;
        // The argument is copied, so later changes by the caller do not reach the state.
        this.paths = new ArrayList(list);
    }

    @Nullable
    public CommitId getHeadRef() {
        return this.headRef;
    }

    public void setHeadRef(@Nullable CommitId commitId) {
        this.headRef = commitId;
    }

    public long getStoreStamp() {
        return this.storeStamp;
    }

    public void setStoreStamp(long storeStamp) {
        this.storeStamp = storeStamp;
    }
}
