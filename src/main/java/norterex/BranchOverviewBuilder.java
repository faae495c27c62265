/*
 * Builds a LogRepoState snapshot of a repository's head, branches, tags, visible commits and
 * loaded refs from the commit graph in a BranchInput, and hands it to a result consumer. create
 * either reuses a builder whose repository and collaborators match or makes a new one, stores the
 * latest inputs on it and then calls refresh, which must run on the event thread. refresh indexes
 * the nodes of the previous state by name so that unchanged branch and tag nodes keep their
 * identity. It also shows or hides a many-refs warning based on the ref count, and caps tag refs
 * unless refLimitIgnored is set.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import com.miratra.core.prop.IntProp;
import com.miratra.core.prop.QPropDescI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchOverviewBuilder {

   private static final Logger LOG = LoggerFactory.getLogger("norterex.branches");
   /**
    * Read once when the class is initialized, so a later change to this property has no effect on
    * a running builder; the allowed range is 100 to 200000 with a default of 50000.
    */
   private static final int performanceWarningLimit = new @QPropDescI(
      key = "branches.performanceWarningLimit",
      min = 100,
      max = 200000,
      def = 50000,
      desc = "If the ref count exceeds this limit a notification is shown about too many refs possibly causing performance problems."
   ) PerformanceWarningLimitProp().getValue();
   /**
    * Kept as the property object rather than a value, so refresh reads the current limit on every
    * run, in line with needsRestart = false.
    */
   private static final IntProp tagLimit = new @QPropDescI(
      key = "branches.tagLimit",
      min = 1,
      def = 10000,
      needsRestart = false,
      desc = "For performance reasons, the amount of tags displayed in the *Branches* view is limited. You can configure this limit here."
   ) TagLimitProp();
   private final RepoKey repository;
   @NotNull
   final ViewModel view;
   private final RefSourceKind refSource;

   private final Notifications notifications;

   final ResultCollector noticeHolder;
   @NotNull
   private final Consumer resultConsumer;
   /**
    * The fields from input to lightweight are replaced by create on every call, including when an
    * existing builder is reused.
    */
   private BranchInput input;
   @Nullable
   private LogRepoState previousState;
   private Set visibleNames;
   private Map trackingByName;
   private Set remotes;
   /**
    * When true, refresh skips the remote entries, every non-head ref and all tag nodes, leaving
    * only the head node and the visible commits.
    */
   private boolean lightweight;
   /**
    * Starts false in the constructor and is not reset by create when a builder is reused, so it
    * survives refreshes of the same builder.
    */
   boolean refLimitIgnored;

   public static BranchOverviewBuilder create(@NotNull RepoKey repo,
                                              @NotNull ViewModel view,
                                              @NotNull RefSourceKind refSource,
                                              @NotNull Notifications notifications,
                                              @NotNull ResultCollector noticeHolder,
                                              @Nullable BranchOverviewBuilder builder,
                                              @Nullable LogRepoState state,
                                              @NotNull Consumer resultConsumer,
                                              @NotNull BranchInput input,
                                              @NotNull Set names,
                                              @NotNull Map trackingByName,
                                              @NotNull Set remotes,
                                              boolean lightweight) {
      if(repo == null) {
         throwNullArgument(0);
      }

      if(view == null) {
         throwNullArgument(1);
      }

      if(refSource == null) {
         throwNullArgument(2);
      }

      if(notifications == null) {
         throwNullArgument(3);
      }

      if(noticeHolder == null) {
         throwNullArgument(4);
      }

      if(resultConsumer == null) {
         throwNullArgument(5);
      }

      if(input == null) {
         throwNullArgument(6);
      }

      if(names == null) {
         throwNullArgument(7);
      }

      if(trackingByName == null) {
         throwNullArgument(8);
      }

      if(remotes == null) {
         throwNullArgument(9);
      }

      // A builder is reused only if it exists, points at the same repository, and holds the
      // identical view, ref source, notifications, notice holder and consumer instances; for
      // example, passing a new but equal consumer object still creates a fresh builder with
      // refLimitIgnored false.
      boolean stateChanged = builder == null ||
            !RepoKey.isSameRepo(repo, builder.repository) ||
            view != builder.view ||
            refSource != builder.refSource ||
            notifications != builder.notifications ||
            noticeHolder != builder.noticeHolder ||
            resultConsumer != builder.resultConsumer;

      if(stateChanged) {
         builder = new BranchOverviewBuilder(repo, view, refSource, notifications, noticeHolder, state, resultConsumer);
      }

      builder.input = input;
      // Overwrites the state passed to the constructor, so a reused builder always diffs against
      // the caller's latest state.
      builder.previousState = state;
      builder.visibleNames = names;
      builder.trackingByName = trackingByName;
      builder.remotes = remotes;
      builder.lightweight = lightweight;
      builder.refresh();
      return builder;
   }

   private BranchOverviewBuilder(@NotNull RepoKey repository,
                                 @NotNull ViewModel view,
                                 @NotNull RefSourceKind refSource,
                                 @NotNull Notifications notifications,
                                 @NotNull ResultCollector noticeHolder,
                                 @Nullable LogRepoState previousState,
                                 @NotNull Consumer resultConsumer) {
      if(repository == null) {
         throwNullArgument(10);
      }

      if(view == null) {
         throwNullArgument(11);
      }

      if(refSource == null) {
         throwNullArgument(12);
      }

      if(notifications == null) {
         throwNullArgument(13);
      }

      if(noticeHolder == null) {
         throwNullArgument(14);
      }

      if(resultConsumer == null) {
         throwNullArgument(15);
      }

      this.refLimitIgnored = false;
      this.repository = repository;
      this.view = view;
      this.refSource = refSource;
      this.notifications = notifications;
      this.noticeHolder = noticeHolder;
      this.previousState = previousState;
      this.resultConsumer = resultConsumer;
   }

   final void refresh() {
      // Must be called on the event thread, since it touches notifications and hands nodes to the
      // view model.
      AppServices.assertEventThread();
      List nodes = new ArrayList();
      Map nodeByRef = new HashMap();
      Map tagByName = new HashMap();
      Set visibleRefs = new HashSet();
      // Indexes the previous branch nodes by branch name and the previous tag nodes by stash name,
      // so unchanged ones can be reused below.
      if(previousState != null) {
         for(BranchNode node : (List<BranchNode>)previousState.getBranches()) {
            nodeByRef.put(node.getBranchName(), node);
         }

         for(TagNode tag : (List<TagNode>)previousState.getTags()) {
            tagByName.put(tag.getStash().getName(), tag);
         }

         visibleRefs.addAll(previousState.getVisibleRefs());
      }

      List tags = new ArrayList();
      List visibleTags = new ArrayList();
      CommitGraph2 graph = this.input.getGraph();
      // A copy, so removing the placeholder and HEAD below leaves the graph's own collection
      // untouched.
      Set refNames = new HashSet(graph.getBranches());
      refNames.remove(BranchName.PLACEHOLDER);
      // The count excludes the placeholder; with the default limit of 50000, a repository with
      // 50001 refs gets a notice, which is stored in the holder and shown.
      if(refNames.size() > performanceWarningLimit) {
         LOG.debug("Repository contains many refs (" + refNames.size() + ")");
         Notice notice = this.createManyRefsNotice(this.repository.getPath());
         this.noticeHolder.set(notice);
         this.notifications.show(notice);
      } else {
         // At or below the limit, any notice left from an earlier refresh is hidden and the holder
         // cleared, so it does not linger.
         Notice notice = (Notice)this.noticeHolder.get();
         if(notice != null) {
            this.notifications.hide(notice, -1);
            this.noticeHolder.set(null);
         }
      }

      RepoRefs refs = graph.getRepoRefs();
      // In lightweight mode the remote entries stay an empty list instead of being collected.
      List remoteEntries = !this.lightweight?RemoteEntries.collectEntries(refs, true):new ArrayList();
      Set trackedBranches = new HashSet();
      // Every branch referenced by a local or remote ref entry is gathered here; createBranchNode
      // marks a node as tracked when its name is in this set.
      Iterator refTypes = CollectionUtil.concat(new Collection[]{refs.getLocal(), refs.getRemote()}).iterator();

      while(refTypes.hasNext()) {
         for(RefEntry entry : Collections.singletonList((RefEntry)refTypes.next())) {
            BranchName branch = entry.getBranch();
            if(branch != null) {
               trackedBranches.add(branch);
            }
         }
      }

      // Visible commits are sorted by KeyComparator and paired with their info from
      // trackingByName, which may be null for a commit missing there.
      for(CommitId commit : (List<CommitId>)CollectionUtil.sorted(this.visibleNames, KeyComparator.COMPARATOR)) {
         visibleTags.add(new VisibleTag(commit, (CommitInfo)this.trackingByName.get(commit)));
      }

      RefRange range = graph.getRefRange();
      // The ref source gets a read-only view of the previous state's visible refs.
      ArrayList loadedRefs = new ArrayList(this.refSource.load(this.repository, refNames, range, Collections.unmodifiableSet(visibleRefs)));
      BranchName headBranch = graph.getCurrentRef();
      CommitId headCommit = graph.getHeadId();
      // Without a current ref, the head node is still named BranchName.HEAD.
      BranchName headName = headBranch != null?headBranch:BranchName.HEAD;
      // The head node is only built when the graph has a head commit; it is stored under HEAD, and
      // HEAD is removed from the names so the loop below does not build it a second time.
      if(headCommit != null) {
         BranchNode headNode = this.createBranchNode(refs.getHeadSource(), headName, headCommit, BranchName.HEAD, (CommitInfo)Check.notNull((CommitInfo)this.trackingByName.get(headCommit)), (BranchNode)nodeByRef.get(BranchName.HEAD), trackedBranches, this.input);
         nodeByRef.put(BranchName.HEAD, headNode);
         nodes.add(headNode);
         refNames.remove(BranchName.HEAD);
      }

      int maxTags = tagLimit.getValue();
      boolean tagsTruncated = false;
      if(!this.lightweight) {
         int tagCount = 0;

         // Refs are visited in BranchOrder.DEFAULT order, so which tags survive the limit depends
         // on that order.
         for(BranchName branch : (List<BranchName>)CollectionUtil.sorted(refNames, (Comparator<BranchName>)(first, second) -> {
            return BranchOrder.DEFAULT.compare(first, second);
         })) {
            // tags beyond the configured limit are skipped unless the limit is ignored
            if(branch.isTag() && ++tagCount > maxTags && !this.refLimitIgnored) {
               tagsTruncated = true;
               continue;
            }

            // Every remaining ref is expected to resolve to a commit and to have an entry in
            // trackingByName.
            CommitId commit = (CommitId)Check.notNull(graph.getCommitIdOf(branch));
            BranchNode node = this.createBranchNode(refs.getHeadSource(), headName, headCommit, branch, (CommitInfo)Check.notNull((CommitInfo)this.trackingByName.get(commit)), (BranchNode)nodeByRef.get(branch), trackedBranches, this.input);
            if(node == null) {
               nodeByRef.remove(branch);
               continue;
            }

            nodeByRef.put(branch, node);
            nodes.add(node);
            // These values replace the ahead/behind counts that createBranchNode copied from an
            // old node, so only the head node keeps the copied counts; a reused node is the
            // previous state's own instance, so it is changed in place.
            if(branch.isLocal()) {
               AheadBehind aheadBehind = this.input.getAheadBehind(branch);
               node.setAheadBehind(aheadBehind != null?Integer.valueOf(aheadBehind.getAhead()):null, aheadBehind != null?Integer.valueOf(aheadBehind.getBehind()):null);
            } else {
               node.setAheadBehind((Integer)null, (Integer)null);
            }

            if(branch.isTag()) {
               node.setMessage(graph.getTagMessage(branch));
            }
         }

         // Entries are sorted by name; an old tag node is kept in place of the new one when
         // isSameTag finds them equal, which preserves its identity.
         for(StashEntry stash : (List<StashEntry>)CollectionUtil.sorted(this.remotes, Comparator.comparing(StashEntry::getName))) {
            TagNode tag = new TagNode(stash);
            TagNode oldTag = (TagNode)tagByName.get(tag.getStash().getName());
            if(oldTag != null && isSameTag(tag, oldTag)) {
               tags.add(oldTag);
               continue;
            }

            tags.add(tag);
         }
      }

      // With no current ref, the resolution falls back to BranchResolution.EMPTY.
      BranchResolution resolution = headBranch != null?this.input.getResolution(headBranch):BranchResolution.EMPTY;
      // The show-all-tags action is only attached when at least one tag was skipped.
      LogRepoState state = new LogRepoState(this.repository, nodes, visibleTags, remoteEntries, tags, loadedRefs, refs, this.input.getLocalInfo(), this.input.getRemoteInfo(), resolution, tagsTruncated?new ShowAllTagsAction(this):null);
      // The builder does not keep this state itself; it only becomes previousState when the caller
      // passes it back through create.
      this.resultConsumer.accept(state);
   }

   @NotNull
   private Notice createManyRefsNotice(Path path) {
      // A warning with the repository path for display and no action, built against this builder's
      // notifications.
      return new ManyRefsNotice(this, "performance.manyRefs", PathUtils.toDisplayString(path), "Your repository contains many refs which may result in a significant performance loss.", Severity.WARNING, (NoticeAction)null, true, this.notifications);
   }

   @Nullable
   private BranchNode createBranchNode(HeadSource source, BranchName headName, @Nullable CommitId startCommit, @NotNull BranchName branchName, @NotNull CommitInfo info, @Nullable BranchNode oldNode, Set tracking, @NotNull BranchInput input) {
      if(branchName == null) {
         throwNullArgument(16);
      }

      if(info == null) {
         throwNullArgument(17);
      }

      if(input == null) {
         throwNullArgument(18);
      }

      CommitId commit = info.getCommitId();
      RefEntry entry = input.getGraph().getRefEntry(branchName);
      BranchTrack upstream;
      // Local and remote refs get an upstream from forLocal; any other name gets one from
      // forRemote only when isRemote(true) holds, and none otherwise.
      if(!branchName.isRemote() && !branchName.isLocal()) {
         if(branchName.isRemote(true)) {
            upstream = BranchTracks.forRemote(branchName, source);
         } else {
            upstream = null;
         }
      } else {
         upstream = BranchTracks.forLocal(branchName, source);
      }

      // Only a symbolic ref entry has a target; every other entry gives null.
      BranchName target = entry instanceof SymbolicRefEntry?((SymbolicRefEntry)entry).getTarget():null;
      // Ahead/behind is only looked up for local branches.
      AheadBehind aheadBehind = branchName.isLocal()?input.getAheadBehind(branchName):null;
      GitFlowLabel gitLabel = input.getLabel(branchName);
      boolean isHead = Objects.equals(headName, branchName);
      // A head name that is neither local nor remote is only logged, and the node is still marked
      // as head.
      if(isHead && !branchName.isLocal() && !branchName.isRemote()) {
         LOG.debug("HEAD points to non-local branch " + branchName);
      }

      BranchResolution status = input.getResolution(branchName);
      // The tracked flag comes from the set built in refresh, and the last flag is true when this
      // node's commit equals startCommit, which refresh sets to the head commit.
      BranchNode newNode = new BranchNode(new RefKey(commit, branchName), info, target, aheadBehind, upstream, isHead, tracking.contains(branchName), Objects.equals(commit, startCommit), status, gitLabel);
      if(BranchNode.isSame(newNode, oldNode)) {
         newNode = oldNode;
      } else if(oldNode != null) {
         newNode.setUpstream(upstream); // as configured now, also when set after start
         // Ahead/behind here come from the old node and replace the counts passed to the
         // constructor above.
         newNode.setAheadBehind(oldNode.getAhead(), oldNode.getBehind());
         newNode.setMarked(oldNode.isMarked());
         newNode.setTarget(target);
      }

      return newNode;
   }

   private static void hideTagsGroup(@NotNull ViewModel view) {
      if(view == null) {
         throwNullArgument(19);
      }

      // Collapses each GroupNode named "Tags" found in the view's nodes; other nodes are left as
      // they are.
      Iterator iterator = view.getNodes().iterator();

      while(iterator.hasNext()) {
         Object node = iterator.next();
         if(node instanceof GroupNode && Objects.equals(((GroupNode)node).getName(), "Tags")) {
            view.setExpanded(node, false);
         }
      }

   }

   private static boolean isSameTag(@Nullable TagNode tag1, @Nullable TagNode tag2) {
      // A nonzero comparison means the nodes differ; when both are present they must also hold
      // equal stash entries, and when the comparison is zero but either is null they count as the
      // same.
      if(ComparisonUtil.compare(tag1, tag2) != 0) {
         return false;
      } else if(tag1 != null && tag2 != null) {
         if(!Objects.equals(tag1.getStash(), tag2.getStash())) {
            return false;
         } else {
            return true;
         }
      } else {
         return true;
      }
   }

   private static void throwNullArgument(int i) {
      String msg;
      // Maps the call-site index to the zero-based position of the parameter within its method;
      // for example, a null names in create passes 7, and the message reads "Argument 9".
      switch(i) {
      case 1:
      case 11:
         msg = "1";
         break;
      case 2:
      case 12:
         msg = "2";
         break;
      case 3:
      case 13:
      case 16:
         msg = "3";
         break;
      case 4:
      case 14:
      case 17:
         msg = "4";
         break;
      case 5:
      case 18:
         msg = "7";
         break;
      case 6:
         msg = "8";
         break;
      case 7:
         msg = "9";
         break;
      case 8:
         msg = "10";
         break;
      case 9:
         msg = "11";
         break;
      case 15:
         msg = "6";
         break;
      // Indexes 0, 10 and 19 all name the first parameter of their method.
      default:
         msg = "0";
      }

      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{msg}));
   }

}
