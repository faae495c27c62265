/*
 * Sorts repository refs into tags, local branches and remote branches, and also gathers stashes
 * and refs under extra prefixes. The static getters all funnel into collectBranches, which walks a
 * RefRange once and appends BranchEntry values into whichever caller-supplied lists are non-null.
 * Each getter then returns BranchEntry.copyOf of what was gathered, and getAllBranches runs the
 * same walk on this command's own config. Other refs come from three fixed prefixes plus those
 * named in the branch.otherRefs property, split on semicolons.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchListing extends ConfigCommandBase {
  /**
   * Evaluated once when the class initializes, so the property is read a single time here and
   * later reads of the list all see that value.
   */
  private final static List otherRefPrefixes =
      splitList(new @QPropDescS(key = "branch.otherRefs", def = "notes", desc = "Use this option to configure additional other refs to be displayed in the Branches view; the default value is notes. To include e.g. archive-refs, set to `notes;archive`.") OtherRefsProp().getValue());

  public static List getLocalBranches(RepoConfig repoTree) {
    List branches = new ArrayList();
    // Null tag and remote lists make collectBranches skip those kinds, leaving only local
    // branches.
    BranchListing.collectRefs(null, branches, null, repoTree.getConfigFiles());
    return BranchEntry.copyOf(branches);
  }
  public static List getRemoteBranches(RepoConfig repoTree) {
    List branches = new ArrayList();
    BranchListing.collectRefs(null, null, branches, repoTree.getConfigFiles());
    return BranchEntry.copyOf(branches);
  }
  public static List getRemoteBranchesOf(RefRange refRange) {
    List branches = new ArrayList();
    BranchListing.collectBranches(refRange, null, null, branches, null);
    return BranchEntry.copyOf(branches);
  }
  public static List getTags(RepoConfig repoTree) {
    List tags = new ArrayList();
    BranchListing.collectRefs(tags, null, null, repoTree.getConfigFiles());
    return BranchEntry.copyOf(tags);
  }
  public static void collectRefs(@Nullable List tagRefs, @Nullable List localBranchRefs,
      @Nullable List remoteBranchRefs, @NotNull ConfigFiles refs) {
    // Wraps the config files in a RefRange, passing true as its flag, and walks it with no filter.
    BranchListing.collectBranches(RefRange.of(refs, true), tagRefs, localBranchRefs,
        remoteBranchRefs, null);
  }
  /**
   * Each ref passes a fixed order of checks: filter, missing commit, HEAD, tag, then local and
   * remote. A null list disables only its own category, so with tagRefs null a tag ref is not
   * stopped at the tag check and falls through to the local and remote tests.
   */
  public static void collectBranches(@NotNull RefRange refRange, @Nullable List tagRefs,
      @Nullable List localBranchRefs, @Nullable List remoteBranchRefs,
      @Nullable Predicate refFilter) {
    // Tracks refs already added, so a ref yielded twice by the range enters the local or remote
    // list once, and a ref added as local is not added again as remote.
    Map processed = (new HashMap());
    Iterator i = refRange.getRefs().iterator();

    while (i.hasNext()) {
      BranchName ref = (BranchName)i.next();
      ConfigCommandBase.LOG.trace("Processing " + ref);
      if (refFilter != null && !refFilter.test(ref)) {
        continue;
      }
      // A ref whose commit can't be resolved is dropped from every list.
      CommitId refCommit = refRange.getCommitId(ref);
      if (refCommit == null) {
        continue;
      }
      if (ref.isHead()) {
        ConfigCommandBase.LOG.trace(" ... is HEAD, ignored.");
        continue;
      }
      if (tagRefs != null && ref.isTag()) {
        ConfigCommandBase.LOG.trace(" ... added as tag.");
        tagRefs.add(new BranchEntry(refCommit, ref));
        // The continue keeps a tag out of the branch lists.
        continue;
      }
      if (localBranchRefs != null && ref.isLocal() && processed.get(ref) == null) {
        BranchEntry refDesc = new BranchEntry(refCommit, ref);
        ConfigCommandBase.LOG.trace(" ... added as local branch.");
        localBranchRefs.add(refDesc);
        processed.put(ref, refDesc);
      }
      // Tested after the local check, so a ref that passes both tests lands only in the local
      // list.
      if (remoteBranchRefs != null && ref.isRemote(true) && processed.get(ref) == null) {
        BranchEntry refDesc = new BranchEntry(refCommit, ref);
        ConfigCommandBase.LOG.trace(" ... added as remote branch.");
        remoteBranchRefs.add(refDesc);
        processed.put(ref, refDesc);
      }
    }
  }
  /**
   * Numbers stashes stash@{0}, stash@{1} and so on in the order listRefs returns them. The index
   * advances even for a stash commit missing from the repository, so if the second of three is
   * missing the result is stash@{0} and stash@{2}.
   */
  @NotNull
  public static List<StashEntry> getStashes(@NotNull RepoConfig repoTree) {
    ConfigFiles refs = repoTree.getConfigFiles();
    List stashes = new ArrayList();

    List stashRefs = ConfigFiles.listRefs("refs/stash", refs);
    int stashIndex = -1;

    Iterator iterator = stashRefs.iterator();
    while (iterator.hasNext()) {
      ObjectRef stashRef = (ObjectRef)iterator.next();
      CommitId commitId = stashRef.getCommitId();
      // A stash ref with no commit id ends the listing; later stash refs are not examined.
      if (commitId == null) {
        break;
      }
      ++stashIndex;
      if (!repoTree.hasObject(commitId)) {
        ConfigCommandBase.LOG.warn("Stash commit \'" + commitId + "\' not present in repository.");
      } else {
        StashEntry entry = new StashEntry("stash@{" + stashIndex + "}", stashRef.getShortName(), stashRef);
        stashes.add(entry);
      }
    }

    return stashes;
  }
  /**
   * Splits on semicolons and drops blank pieces, e.g. "notes;;archive" gives [notes, archive].
   */
  public static List splitList(String listStr) {
    List splitteds = new ArrayList();

    for (String splitted : (List<String>) StringUtils.split(listStr, ";", false)) {
      if (StringUtils.isBlank(splitted)) {
        continue;
      }
      splitteds.add(splitted);
    }
    return splitteds;
  }
  /**
   * The fixed categories meta, svn-attic and remote-tags come first, then one pass per configured
   * prefix; a configured prefix that repeats a fixed one makes its refs appear twice.
   */
  public static List getOtherRefs(RefRange refRange) {
    List otherRefs = new ArrayList();
    otherRefs.addAll(getRefsUnder("meta", refRange));
    otherRefs.addAll(getRefsUnder("svn-attic", refRange));
    otherRefs.addAll(getRefsUnder("remote-tags", refRange));

    String categ;
    // The work sits in the for-update clause: each prefix read in the body is then passed to
    // getRefsUnder.
    for (Iterator iterator = otherRefPrefixes.iterator(); iterator.hasNext(); otherRefs.addAll(getRefsUnder(categ, refRange))) {
      categ = (String)iterator.next();
    }

    return otherRefs;
  }
  public static List getRefsUnder(String refPrefix, RefRange refRange) {
    // Adds the refs/ root and a trailing slash only if absent, so "notes" and "notes/" both become
    // "refs/notes/", which keeps a ref such as refs/notesX/a from matching.
    refPrefix = "refs/" + refPrefix + (!refPrefix.endsWith("/") ? "/" : "");
    List refs = new ArrayList();
    Iterator iterator = refRange.getRefs().iterator();

    while (iterator.hasNext()) {
      BranchName ref = (BranchName)iterator.next();
      if (ref.getFullName().startsWith(refPrefix)) {
        refs.add(ref);
      }
    }

    return refs;
  }

  public BranchListing(@NotNull RepoConfig repoTree) {
    super(repoTree);
  }
  public List getAllBranches() {
    ArrayList tags = new ArrayList();
    ArrayList localBranches = new ArrayList();
    ArrayList remoteBranches = new ArrayList();
    BranchListing.collectRefs(tags, localBranches, remoteBranches,
        this.getConfig().getConfigFiles());
    // Result order is local branches, then tags, then remote branches, each group in walk order.
    ArrayList ref = new ArrayList();
    ref.addAll(localBranches);
    ref.addAll(tags);
    ref.addAll(remoteBranches);
    return ref;
  }
}
