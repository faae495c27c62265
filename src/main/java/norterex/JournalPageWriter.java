/*
 * Writes journal records from two sources: the state pages of a journal state cache and single
 * repository events. The constructor registers the writer as a lifecycle listener, so each time an
 * update run ends, every page is written through forEachPage calling accept and then writePage.
 * Repository events come in through onEvent and go to writeEntry.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class JournalPageWriter
extends RepoAdapter
implements EntryVisitor,
CacheLifecycleListener {
    private final JournalStore journal;
    private final JournalStateCache cache;

    public JournalPageWriter(@NotNull JournalStore journalStore, @NotNull JournalStateCache journalStateCache) {
        this.journal = journalStore;
        this.cache = journalStateCache;
        // Registration in the constructor means any writer built for a cache is told about every
        // update run of that cache.
        journalStateCache.addListener(this);
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onEnd() {
        this.cache.forEachPage(this);
    }

    public void writePage(Path path, JournalState journalState) {
        JournalEntry journalEntry = journalState.getJournalEntry();
        List paths = journalState.getPaths();
        // The second argument is the number of paths collected for the page, and the text is null
        // when the page has no journal entry.
        this.journal.record(path, paths.size(), 0, journalEntry != null ? journalEntry.getText() : null);
    }

    public void writeEntry(@NotNull RepoEvent repoEvent, boolean flag) {
        RepoEventState repoEventState = (RepoEventState)repoEvent.getSnapshot();
        RepoTarget repoTarget = (RepoTarget)Check.check(repoEventState.getTarget());
        RepoStatus repoStatus = repoTarget.getStatus();
        JournalEntry journalEntry = repoTarget.getJournalEntry();
        // Example: a target with NORMAL status but a scan mode other than FULL is still recorded
        // as incomplete.
        boolean incomplete = repoStatus != RepoStatus.NORMAL || repoEventState.getScanMode() != ScanMode.FULL;
        this.journal.record(repoTarget.getPath(), incomplete, journalEntry != null ? journalEntry.getText() : "", false);
    }

    @Override
    public void onEvent(@NotNull RepoScope repoScope, boolean flag) {
        this.writeEntry((RepoEvent)repoScope, flag);
    }

    @Override
    public void accept(Path path, Object object) {
        this.writePage(path, (JournalState)object);
    }
}
