/*
 * Turns svn:mergeinfo directory properties into extra merge parents for the commit being built.
 * changeDirProperty records the current commit as mergeSource and calls applyMergeInfo, which
 * parses the value and maps each source path to a branch and its merged commits through
 * collectMergeSources and addSource. It orders the resulting tips with collectReachable and keeps
 * a tip only when every commit between it and the current history is covered by the merge ranges.
 * keepOnlyTips then reduces the survivors to mutually unreachable tips before they are added to
 * mergeParents. Opening or adding a branch resets the branch writer and state inherited from
 * RepoEditBase.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNMergeRange;
import org.tmatesoft.svn.core.SVNMergeRangeList;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.util.SVNMergeInfoUtil;

public class MergeInfoEditor extends RepoEditBase {

	/**
	 * The commit that was current when the merge info arrived; collectReachable uses it as the
	 * boundary of its walk, so it must be set before applyMergeInfo runs.
	 */
	private CommitRef mergeSource;
	/**
	 * Leading path segment removed from merge source paths; an empty prefix turns the filter in
	 * addSource off.
	 */
	private final String pathPrefix;

	public MergeInfoEditor(RepoContext3 context,
						   Repository2 repository,
						   RevisionContext revisionContext,
						   String pathPrefix) {
		super(context, repository, revisionContext);
		this.pathPrefix = pathPrefix;
	}

	@Override
	public void addBranch(@NotNull BranchRef branch, @Nullable String copyFromPath, long copyFromRevision) {
		// Closes the previous branch first; an added branch gets no writer, only its resolved
		// state.
		closeCurrentBranch();
		branchWriter = null;
		branchState = resolveBranchState(repoAccess, branch);
	}

	@Override
	public void openBranch(@NotNull BranchRef branch, long revision) {
		closeCurrentBranch();
		// A writer is created only for branches that isEditable accepts.
		branchWriter = isEditable(repoAccess, branch) ? createBranchWriter(branch) : null;
		branchState = resolveBranchState(repoAccess, branch);
	}

	@Override
	public void changeDirProperty(@NotNull String propertyName, SVNPropertyValue svnPropertyValue) {
		// Nothing is recorded unless merge info is enabled in the context, the value is a non-null
		// string, and the property is svn:mergeinfo.
		if (!context.isMergeInfoEnabled()) {
			return;
		}
		if (svnPropertyValue == null || !svnPropertyValue.isString() || !SVNProperty.MERGE_INFO.equals(propertyName)) {
			return;
		}
		// Kept in the field because collectReachable reads it later in the same call chain; with
		// no current commit the property is ignored.
		mergeSource = getCurrentCommit();
		if (mergeSource == null) {
			return;
		}
		applyMergeInfo(svnPropertyValue.getString(), repository, revisionContext);
	}

	@SneakyThrows
	protected void applyMergeInfo(final String value,
								  final Repository2 repository,
								  final RevisionContext revisionContext) {
		final Map mergeInfo;
		try {
			// The parsed map has source paths as keys and SVNMergeRangeList values; a value that
			// can't be parsed is ignored silently and adds no parents.
			mergeInfo = SVNMergeInfoUtil.parseMergeInfo(new StringBuffer(value), null);
		} catch (SVNException e) {
			return;
		}
		final CommitRef currentCommit = getCurrentCommit();
		if (currentCommit == null) {
			return;
		}
		// Every helper below shares this one RevWalk, and the finally block releases it whatever
		// happens.
		RevWalk walk = new RevWalk(repository.getRepository());
		try {
			RevCommit commit = CommitBuilderFactory.parseCommit(walk, currentCommit.getObjectId());
			Map firstCommitsBySource = new HashMap();
			Map lastCommitsBySource = new HashMap();
			Set mergedRefs = new HashSet();
			// mergedRefs receives every commit inside any merge range; the returned list holds one
			// tip per source path, the last commit of its highest range.
			List mergeSourceTips = collectMergeSources(repository, revisionContext, mergeInfo, walk, firstCommitsBySource, lastCommitsBySource, mergedRefs);
			List orderedSourceTips = new ArrayList();
			collectReachable(walk, mergeSourceTips, orderedSourceTips);
			List validMergeSources = orderedSourceTips;
			List mergedCommits = new ArrayList();
			List<RevCommit> commitList = CommitBuilderFactory.getHistory(repository, commit);
			// Ids of every commit in the current commit's history; a source's ancestry scan stops
			// on reaching one of them.
			HashSet hashSet = new HashSet();
			for (RevCommit revCommit : commitList) {
				hashSet.add(revCommit.getId());
			}
			// A source counts as merged when every commit down to the current history is covered by the merge info.
			for (RevCommit revCommit : (List<RevCommit>) validMergeSources) {
				boolean fullyMerged = true;
				// Example: if tip T has history T, S, B and B is already in the current history, T
				// counts as merged only when both T and S are in mergedRefs; reaching B ends the
				// scan.
				for (RevCommit ancestor : (List<RevCommit>) CommitBuilderFactory.getHistory(repository, revCommit)) {
					if (hashSet.contains(ancestor.getId())) {
						break;
					}
					if (!mergedRefs.contains(CommitRef.of(ancestor))) {
						fullyMerged = false;
						break;
					}
				}
				if (fullyMerged) {
					mergedCommits.add(revCommit);
				}
			}
			final List mergedTips = new ArrayList();
			// A merged commit reachable from another merged tip is not added as a separate parent.
			keepOnlyTips(walk, mergedCommits, mergedTips);
			for (RevCommit revCommit : (List<RevCommit>) mergedTips) {
				mergeParents.add(CommitRef.of(revCommit.toObjectId()));
			}
		} finally {
			walk.dispose();
		}
	}

	private boolean isEditable(BranchAccess repoAccess, BranchRef branch) {
		// A branch with no entry in the branch infos defaults to editable; a known branch is
		// editable only if it is neither read-only nor removed.
		boolean editable = true;
		BranchAccess.BranchInfo info = repoAccess.getBranchInfos().find(branch.getName());
		if (info != null) {
			editable = !info.isReadOnly() && !info.isRemoved();
		}
		return editable;
	}

	// Keeps only the commits that are not reachable from any other commit of the list.
	@SneakyThrows
	private void keepOnlyTips(RevWalk walk, List commits, List tips) {
		// RevCommit.reset clears walk state left by collectReachable, so the shared walk can start
		// from these commits again.
		for (RevCommit commit : (List<RevCommit>) commits) {
			commit.reset();
		}
		for (RevCommit commit : (List<RevCommit>) commits) {
			// reachable is set at most once per commit and never cleared within the inner loop, so
			// one hit drops the commit. Example: with A an ancestor of B, the walk from B meets A
			// and drops it, while the walk from A never meets B, leaving [B].
			boolean reachable = false;
			for (RevCommit other : (List<RevCommit>) commits) {
				if (commit.equals(other)) {
					continue;
				}
				// Each ordered pair needs a fresh walk, so the cost grows with the square of the
				// list size times the history walked.
				walk.reset();
				walk.markStart(other);
				walk.setRevFilter(RevFilter.ALL);
				for (Iterator iterator = walk.iterator(); iterator.hasNext(); ) {
					RevCommit walked = (RevCommit) iterator.next();
					if (commit.toObjectId().equals(walked)) {
						reachable = true;
						break;
					}
					walk.markUninteresting(walk.parseCommit(walked));
				}
			}
			if (reachable) {
				continue;
			}
			tips.add(commit);
		}
	}

	// Adds the given commits in topological order, stopping at the merge source.
	@SneakyThrows
	private void collectReachable(RevWalk walk, List commits, List ordered) {
		// The shared walk is reset and sorted topologically, so ordered receives children before
		// their parents.
		walk.reset();
		walk.setRevFilter(RevFilter.ALL);
		walk.sort(RevSort.TOPO);
		for (RevCommit revCommit : (List<RevCommit>) commits) {
			// Clears state from earlier use of the shared walk before the commit is marked as a
			// start.
			revCommit.reset();
			walk.markStart(revCommit);
		}
		// mergeSource and everything reachable from it are excluded, so a source tip already in
		// the current commit's past is not returned.
		walk.markUninteresting(walk.parseCommit(mergeSource.getObjectId()));
		for (Iterator iterator = walk.iterator(); iterator.hasNext(); ) {
			RevCommit walked = (RevCommit) iterator.next();
			walk.markUninteresting(walk.parseCommit(walked));
			// Only the requested tips are kept; the other walked commits merely connect them.
			if (commits.contains(walked)) {
				ordered.add(walked);
			}
		}
	}

	private List collectMergeSources(Repository2 repository,
									 RevisionContext revisionContext,
									 Map mergeInfo,
									 RevWalk walk,
									 Map firstCommitsBySource,
									 Map lastCommitsBySource,
									 Set mergedRefs) {
		// One pass per merge info entry; an entry outside pathPrefix, unresolvable, or without
		// usable ranges adds no tip.
		ArrayList sourceTips = new ArrayList();
		for (Iterator iterator = mergeInfo.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry entry = (Map.Entry) iterator.next();
			addSource(repository, revisionContext, walk, firstCommitsBySource, lastCommitsBySource, sourceTips, (String) entry.getKey(), (SVNMergeRangeList) entry.getValue(), mergedRefs);
		}
		return sourceTips;
	}

	private void addSource(Repository2 repository,
						   RevisionContext revisionContext,
						   RevWalk walk,
						   Map firstCommitsBySource,
						   Map lastCommitsBySource,
						   List sourceTips,
						   String sourcePath,
						   SVNMergeRangeList mergeRanges,
						   Set mergedRefs) {
		List lastCommits = new ArrayList();
		List firstCommits = new ArrayList();
		// Example: with prefix proj, /proj/trunk becomes /trunk, while /other/trunk is skipped.
		if (this.pathPrefix.length() > 0) {
			if (!sourcePath.startsWith("/" + this.pathPrefix)) {
				return;
			}
			sourcePath = sourcePath.substring(this.pathPrefix.length() + 1);
		}
		// The stripped path is appended to the root URL and normalized; a path that resolves to no
		// node is skipped.
		NodeLocation location = repository.resolveLocation(PathUtil.normalize(revisionContext.getRoot().getUrl().toString() + sourcePath), revisionContext.getRoot());
		if (location == null) {
			return;
		}
		HistoryIndex history = revisionContext.getHistory(location.getBranch().getId());
		long latestRevision = -1L;
		CommitRef latestCommit = null;
		for (SVNMergeRange mergeRange : mergeRanges.getRanges()) {
			long endRev = mergeRange.getEndRevision();
			// SVN merge ranges exclude their start revision, hence the +1: a range written 5-7 is
			// parsed as start 4, end 7 and queried as revisions 5 through 7.
			long startRev = mergeRange.getStartRevision() + 1L;
			CommitRef lastCommit = history.getLastCommit(endRev, startRev);
			CommitRef firstCommit = history.getFirstCommit(startRev, endRev);
			// Every commit in the range counts as merged, even when the first or last lookup finds
			// nothing.
			mergedRefs.addAll(history.getCommits(startRev, endRev));
			if (lastCommit != null && firstCommit != null) {
				firstCommits.add(firstCommit);
				lastCommits.add(lastCommit);
				// The strict comparison keeps the earlier range when two ranges share an end
				// revision.
				if (latestRevision < endRev) {
					latestRevision = endRev;
					latestCommit = lastCommit;
				}
			}
		}
		// -1 means no range produced both a first and a last commit, so this source gives no tip.
		if (latestRevision == -1L) {
			return;
		}
		// Looked up in the shared walk so that later walks see the same RevCommit instance.
		RevCommit revCommit = walk.lookupCommit(latestCommit.getObjectId());
		lastCommitsBySource.put(CommitRef.of(revCommit), lastCommits);
		firstCommitsBySource.put(CommitRef.of(revCommit), firstCommits);
		sourceTips.add(revCommit);
	}

}
