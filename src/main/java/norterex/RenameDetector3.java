/*
 * Finds renames among the added, removed, untracked and missing entries of an entry tree and swaps
 * those entries for clones that carry the result. While a tree is scanned, entryScanned sets
 * hasCandidates when any entry qualifies, and detectRenames does nothing unless that flag was set,
 * so scanning must come first. detectRenames walks the tree below a path and turns each candidate
 * into a ChangeEntry for RenameDetector2. It clones each paired entry with a RenameInfo and each
 * unpaired one without, writes the clones back into the tree, and reports slow detection through
 * RepositoryChecks.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Detects renames among added, removed, untracked and missing entries of a tree
 * and replaces these entries in the tree by clones carrying the rename information.
 */
public class RenameDetector3 implements TreeEntryListener {
	private static final Logger log = LoggerFactory.getLogger(
			"norterex.local.refresh");

	private final EntryCloner cloner;

	@NotNull
	private final RootChecker rootChecker;
	/**
	 * Set once any scanned entry is a rename candidate; the |= in noteCandidate keeps it set when
	 * later entries do not qualify.
	 */
	private boolean hasCandidates;

	public RenameDetector3(@NotNull EntryCloner cloner, @NotNull RootChecker rootChecker) {
		this.cloner = cloner;
		this.rootChecker = rootChecker;
	}

	public void noteCandidate(LocalEntry entry) {
		hasCandidates |= isRenameCandidate(entry);
	}

	@Override public void directoryScanned(Range path, @Nullable DirNode directory) { }

	public void detectRenames(@NotNull Range path, EntryTree tree,
			@NotNull RenameSettings settings, @NotNull RepoConfig repository,
			@NotNull StatusScanner scanner, @Nullable ProblemListener problemListener,
			@Nullable Set visitedPaths,
			@NotNull ScanScope range) throws GitException2 {
		// Skips the tree walk entirely when no candidate was seen during scanning.
		if (!hasCandidates)
			return;

		if(settings.getMode() == RenameMode.off) {
			return;
		}

		// Entries are replaced in the tree further down, which needs a writable tree.
		Check.assertTrue(!tree.isReadOnly());

		final List<LocalEntry> candidates = new ArrayList<LocalEntry>();

		// Collect the candidates below the path, skipping nested roots.

		tree.visit(path, VisitOrder.preOrder, (path1, path0, path2, children, visitedPaths1, node) -> {
			// The start path is visited even if it is a root itself; only deeper roots are skipped
			// together with their subtrees.
			if(!path1.equals(path) && path0 != null && rootChecker.isRoot(
					path0)) {
				return VisitResult.skipChildren;
			}

			for(LocalEntry entry : children)
				if(isRenameCandidate(entry)) {
					candidates.add(entry);
				}

			return VisitResult.continu;
		});

		if(candidates.isEmpty()) {
			log.warn("No rename candidates found");
			return;
		}

		// Feed the candidates into the rename detector.

		final RenameDetector2 detector = new RenameDetector2(
				settings.getDetectorOptions(), repository, scanner, CancelFlag.DEFAULT,
				new RenameCandidateSource(this, tree, candidates, range, visitedPaths));

		final Map<Range, LocalEntry> renamables = new HashMap<>();

		// The change type is chosen in this order: index type ADDED, index type REMOVED,
		// working-tree kind UNTRACKED, then MISSING. An entry that fits none of these throws
		// CommitNetException and aborts the whole detection.
		for(final LocalEntry entry : candidates) {
			final EntryData state = entry.getIndexStatus();
			final StatusFlags treeKey = entry.getWorkingTreeStatus();
			final ObjectKind indexKind = (treeKey != null) ? treeKey.getKind() : null;
			final EntryType treeState = (state != null) ? state.getType() : null;

			// The callback below looks entries up by getFromPath, so the first argument of each
			// ChangeEntry has to be this same path relative to the start path.
			final Range srcPath = entry.getPath().relativeTo(path);
			renamables.put(srcPath, entry);
			final Range repoPath = entry.getRepositoryPath();

			if(treeState == EntryType.ADDED) {
				detector.addChange(ChangeEntry.fromStatus(
						srcPath, repoPath, ChangeType.added, Check.notNull(state)));
			}
			else if(treeState == EntryType.REMOVED) {
				detector.addChange(ChangeEntry.fromStatus(
						srcPath, repoPath, ChangeType.removed, Check.notNull(state)));
			}
			else if(indexKind == ObjectKind.UNTRACKED) {
				detector.addChange(ChangeEntry.of(
						srcPath, repoPath, ChangeType.untracked,
						entry.getLastModified(), entry.getSize()));
			}
			else if(indexKind == ObjectKind.MISSING) {
				detector.addChange(ChangeEntry.fromStatus(
						srcPath, repoPath, ChangeType.missing, Check.notNull(state)));
			}
			else {
				throw new CommitNetException();
			}
		}

		final Map<LocalEntry, LocalEntry> mappings = new HashMap<>();
		// For each reported pair, both entries are taken out of renamables. If either was already
		// taken by an earlier pair, the pair is dropped, so an entry gets at most one rename. Both
		// clones get the same two to-paths, and the last RenameInfo argument is true for the first
		// entry and false for the second.
		final RenameStats stats = detector.detectRenames((first, second, assessment) -> {
			if(log.isTraceEnabled())
				log.trace("  Rename: " + first.getToPath() + " -> " + second.getToPath() + " (" + assessment + ')');

			final LocalEntry firstEntry = renamables.remove(first.getFromPath());
			final LocalEntry secondEntry = renamables.remove(second.getFromPath());
			if(firstEntry == null || secondEntry == null)
				return;

			final RenameInfo repl1 = new RenameInfo(first.getToPath(), second.getToPath(), assessment, true);
			mappings.put(firstEntry, cloner.cloneWithRename(firstEntry, repl1));

			final RenameInfo repl2 = new RenameInfo(first.getToPath(), second.getToPath(), assessment, false);
			mappings.put(secondEntry, cloner.cloneWithRename(secondEntry, repl2));
		});

		// entries without a rename partner are replaced by clones without rename information
		for(final Range path0 : renamables.keySet()) {
			final LocalEntry entry = renamables.get(path0);
			mappings.put(entry, cloner.cloneWithRename(entry, null));
		}

		// Iterating candidates rather than mappings replaces entries in walk order; the assertion
		// requires every candidate to still be found in this tree.
		for(final LocalEntry originalEntry : candidates) {
			final LocalEntry replacementEntry = mappings.get(originalEntry);
			if(replacementEntry != null) {
				boolean success = tree.replace(originalEntry, replacementEntry);
				Check.assertTrue(success);
			}
		}

		// Reporting of slow detection is skipped when no listener is given.
		if(problemListener != null)
			RepositoryChecks.reportSlowRenameDetection(Range.ROOT,
					stats, problemListener, detector);
	}

	private boolean isRenameCandidate(LocalEntry path0) {
		final ObjectKind treeKind = path0.getWorkingTreeKind();

		if(treeKind == null)
			return false; // entry without status

		final EntryType state = path0.getIndexType();

		return(   state == EntryType.ADDED
				|| state == EntryType.REMOVED
				|| treeKind == ObjectKind.UNTRACKED
				|| treeKind == ObjectKind.MISSING);
	}

	@Override public void entryScanned(LocalEntry entry) {
		noteCandidate((LocalEntry) entry);
	}
}
