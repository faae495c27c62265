/*
 * Loads a snapshot of branches, tags and bookmarks by running the "sgbranches" command and reading
 * its output strictly in section order: heads, currentbranch, branches, tags, activebookmark,
 * bookmarks. The head commits read first are kept only to decide whether the active bookmark sits
 * on a head. The resulting object never changes after construction; its getters expose read-only
 * views and linear lookups, and two static accessors accept a null list and then return null.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchList {

	private final List branches;
	private final BranchName currentBranch;
	private final List tags;
	private final List bookmarks;

	/**
	 * Null-tolerant shortcut, so callers holding an unloaded list can ask for the current branch
	 * without their own null check.
	 */
	@Nullable
	public static BranchName getCurrentBranch(@Nullable BranchList branchList) {
		return branchList != null ? branchList.currentBranch : null;
	}

	@Nullable
	public static BranchName getActiveBookmarkHead(@Nullable BranchList branchList) {
		return branchList != null ? branchList.activeBookmarkHead : null;
	}

	public static BranchList load(@NotNull CommandRunner runner) {
		CommandBuilder builder = new CommandBuilder("sgbranches", runner);
		builder.setName("sgbranches");

		return builder.parse(reader -> {
			// Collects every head commit so that the bookmark section can test whether the active
			// bookmark points at one of them.
			Set commitHashes = new HashSet<>();
			// The reader consumes the output sequentially, so each expect must match the next
			// section; reordering these blocks would misalign every later read.
			reader.expect("heads", true);
			int headCount = reader.readInt();
			for (int i = 0; i < headCount; i++) {
				commitHashes.add(Check.notNull(reader.readCommitId()));
			}

			reader.expect("currentbranch", true);
			String currentBranchName = reader.readString();
			currentBranchName = StringUtils.trimToNull(currentBranchName);
			// A null trimmed name leaves currentBranch null rather than holding an empty name.
			BranchName currentBranch = currentBranchName != null ? new BranchName(currentBranchName) : null;

			List branches = new ArrayList<>();
			List tags = new ArrayList<>();

			reader.expect("branches", true);
			int branchCount = reader.readInt();
			for (int i = 0; i < branchCount; i++) {
				BranchName branchName = new BranchName(reader.readString());
				int headCount2 = reader.readInt();
				int branchRevNr = reader.readInt();

				List branchHeads = new ArrayList<>();
				boolean hasNonClosedHead = false;
				boolean hasClosedHead = false;
				boolean hasInactiveHead = false;
				boolean hasNonInactiveHead = false;

				// -1 marks "no head seen yet", since real revision numbers are compared with
				// Math.max; a branch with no heads keeps -1 in both.
				int maxActiveHead = -1;
				int maxClosedHead = -1;

				for (int j = 0; j < headCount2; j++) {
					int headRevNr = reader.readInt();
					CommitId headCommit = Check.notNull(reader.readCommitId());
					// Each head record carries two status words; any value other than "closed" or
					// "inactive" counts as false, and both are read every time to keep the reader
					// aligned.
					boolean headClosed = "closed".equals(reader.readString());
					boolean headInactive = "inactive".equals(reader.readString());
					int headMax = reader.readInt();
					branchHeads.add(new BranchHead(headCommit, headRevNr, headInactive, headClosed, headMax));

					// The paired flags record whether both states occur: one closed and one open
					// head set both, so the closed flag passed below becomes null; all-closed
					// heads give TRUE, and no heads at all give FALSE.
					hasNonClosedHead |= !headClosed;
					hasClosedHead |= headClosed;

					hasNonInactiveHead |= !headInactive;
					hasInactiveHead |= headInactive;

					// the newest non-closed head counts; closed heads only if there is no other
					if (!headClosed) {
						// Example: heads at revisions 3 (open) and 5 (closed) give maxActiveHead
						// 3, which wins; if 5 and 7 were both closed, 7 would be used.
						maxActiveHead = Math.max(maxActiveHead, headRevNr);
					} else {
						maxClosedHead = Math.max(maxClosedHead, headRevNr);
					}
				}

				// a flag is null when the heads disagree
				branches.add(new BranchInfo(branchName,
					hasNonClosedHead && hasClosedHead ? null : Boolean.valueOf(hasClosedHead),
					hasNonInactiveHead && hasInactiveHead ? null : Boolean.valueOf(hasInactiveHead),
					maxActiveHead >= 0 ? maxActiveHead : maxClosedHead,
					branchRevNr, branchHeads));
			}

			reader.expect("tags", true);
			int tagCount = reader.readInt();
			for (int i = 0; i < tagCount; i++) {
				BranchName tagName = new BranchName(reader.readString());
				int tagRevNr = reader.readInt();
				// The revision number and local flag are read before the null check so that a
				// skipped tag still leaves the reader at the start of the next one.
				CommitId commitId = reader.readCommitId();
				boolean local = "local".equals(reader.readString());
				// the "tip" of an empty repository names no commit
				if (commitId != null) {
					tags.add(new CommandRequest(tagName, commitId, local, tagRevNr));
				}
			}

			reader.expect("activebookmark", true);
			List bookmarks = new ArrayList<>();
			String activeBookmarkName = StringUtils.emptyToNull(reader.readString());
			BranchName activeBookmark = activeBookmarkName != null
				? new BranchName(activeBookmarkName)
				: null;
			// Stays null unless a bookmark both matches the active name and points at one of the
			// heads read at the start.
			BranchName activeBookmarkHead = null;

			reader.expect("bookmarks", true);
			int bookmarkCount = reader.readInt();
			for (int i = 0; i < bookmarkCount; i++) {
				BranchName bookmarkName = new BranchName(reader.readString());
				int bookmarkRevNr = reader.readInt();
				CommitId commitId = reader.readCommitId();
				int headRevNr2 = reader.readInt();
				bookmarks.add(new BookmarkInfo(bookmarkName, commitId, headRevNr2));

				// Both conditions must hold: an active bookmark on a non-head commit leaves
				// activeBookmarkHead null while activeBookmark stays set.
				if (bookmarkName.equals(activeBookmark) && commitHashes.contains(commitId)) {
					activeBookmarkHead = activeBookmark;
				}
			}

			return new BranchList(branches,
				currentBranch,
				tags,
				bookmarks,
				activeBookmark, activeBookmarkHead);
		});
	}

	/**
	 * The lists are stored as given; the getters wrap them in unmodifiable views rather than
	 * copying them.
	 */
	private BranchList(@NotNull List branches, @Nullable BranchName currentBranch, @NotNull List tags,
		@NotNull List bookmarks, @Nullable BranchName activeBookmark,
		@Nullable BranchName activeBookmarkHead) {

		this.branches = branches;
		this.currentBranch = currentBranch;
		this.tags = tags;
		this.bookmarks = bookmarks;
		this.activeBookmark = activeBookmark;
		this.activeBookmarkHead = activeBookmarkHead;
	}

	@NotNull
	public List getBranches() {
		return Collections.unmodifiableList(branches);
	}

	@NotNull
	public List getTags() {
		return Collections.unmodifiableList(tags);
	}

	@Nullable
	public BranchInfo getBranch(@NotNull BranchName branchName) {
		// Linear scan returning the first branch whose name equals the argument, or null when none
		// matches.
		for (Object element : branches) {
			BranchInfo branchInfo = (BranchInfo)element;
			if (branchName.equals(branchInfo.getName())) {
				return branchInfo;
			}
		}

		return null;
	}

	@NotNull
	public List getBookmarks() {
		return Collections.unmodifiableList(bookmarks);
	}

	@Nullable
	public BranchName getActiveBookmark() {
		return activeBookmark;
	}

	@Nullable
	public BranchName getActiveBookmarkHead() {
		return activeBookmarkHead;
	}

	@Nullable
	public BookmarkInfo getBookmark(@NotNull BranchName name) {
		// Same first-match linear search as getBranch, over the bookmarks.
		for (Object element : bookmarks) {
			BookmarkInfo bookmarkInfo = (BookmarkInfo)element;
			if (name.equals(bookmarkInfo.getName())) {
				return bookmarkInfo;
			}
		}

		return null;
	}

	/**
	 * Assigned only in the constructor; activeBookmarkHead is either null or the same name as
	 * activeBookmark.
	 */
	private final BranchName activeBookmark;
	private final BranchName activeBookmarkHead;

}
