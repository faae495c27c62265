/*
 * Refreshes the branch overview for one repository as a background view task. execute calls
 * refreshBranches inside a client environment. When no valid ref snapshot exists and a refresh is
 * needed, refreshBranches gathers branch lists, tags, tracking data and stashes, gets a commit
 * net, and hands them to BranchOverviewBuilder, whose state callback writes the new state into the
 * view. Otherwise it returns a result that clears the view state. Git errors become a submitted
 * result that reports them, and timing figures are logged once a full refresh ends.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BranchRefreshTask implements ViewTask {

   private static final Logger LOG = LoggerFactory.getLogger("norterex.branch.manager");
   private final RepoKey repository;
   private final ClientEnvironmentProvider clientFactory;
   private final RefCallback listener;
   private final ViewModel view;
   /**
    * Previous view state, passed on to the overview builder; may be null.
    */
   private final LogRepoState cached;
   /**
    * Commit net supplied by the caller; when null, refreshBranches builds one from the repository.
    */
   private final CommitNet graph;
   private final RefCache refCache;
   private final Notifications notifications;
   /**
    * Collector owned by the view model that created this task, passed on to the overview builder.
    */
   private final ResultCollector noticeHolder;

   /**
    * cached, graph and clientFactory are stored as given; the other six arguments are
    * null-checked, and each failure raises IllegalArgumentException through throwNullArgument.
    */
   public BranchRefreshTask(@NotNull RepoKey repository, @Nullable LogRepoState cached, @Nullable CommitNet graph, ClientEnvironmentProvider clientFactory, @NotNull RefCallback listener, @NotNull ViewModel view, @NotNull RefCache refCache, @NotNull Notifications notifications, @NotNull ResultCollector noticeHolder) {
      if(repository == null) {
         throwNullArgument(0);
      }

      if(listener == null) {
         throwNullArgument(1);
      }

      if(view == null) {
         throwNullArgument(2);
      }

      if(refCache == null) {
         throwNullArgument(3);
      }

      if(notifications == null) {
         throwNullArgument(4);
      }

      if(noticeHolder == null) {
         throwNullArgument(5);
      }

      this.repository = repository;
      this.cached = cached;
      this.graph = graph;
      this.clientFactory = clientFactory;
      this.listener = listener;
      this.view = view;
      this.refCache = refCache;
      this.notifications = notifications;
      this.noticeHolder = noticeHolder;
   }

   @Override
   public String getName() {
      return "Git-Tag-Branch-Browser";
   }

   @Override
   public void execute(@NotNull CancelFlag cancel) {
      if(cancel == null) {
         throwNullArgument(6);
      }

      try {
         RefreshResult result = this.refreshBranches();
         if(result != null) {
            this.listener.submit(result);
         }
      } catch (AuthException ex) {
         LOG.debug("Operation cancelled.");
         ErrorLog.LOG.warn(ex.getMessage(), ex);
      } catch (GitException2 ex) {
         LOG.error(ex.getMessage(), ex);
         // The submitted result reports the exception against the parent of the object it is later
         // applied to, passing false as the flag.
         this.listener.submit((RefreshResult)((r) -> {
            ErrorReporter.report(ex, false, r.getParent());
         }));
      }

   }

   @Nullable
   private RefreshResult refreshBranches() throws GitException2 {
      // Three timestamps are taken: at the start, once the client environment is open (counted as
      // lock wait), and after processing.
      long startMillis = Clock.now();
      LOG.trace("Starting refreshing");
      long afterLockMillis;
      long endMillis;
      try (RepoContext4 ctx1 = this.clientFactory.createClientEnvironment(this.repository)) {
         afterLockMillis = Clock.now();
         RefSnapshot cacheRefresher = this.refCache.getSnapshot(ctx1.getRepoKey(), false);
         // A refresh runs only if the snapshot is missing or invalid and the context also reports
         // that it needs one.
         if((cacheRefresher == null || !cacheRefresher.isValid()) & ctx1.needsRefresh()) {
            RepoConfig graphBuilder = ctx1.getRepoConfig();
            CommitGraph2 graph = CommitGraph2.create(ctx1.getRepoConfig());
            GitFlowConfig gitFlowConfig = GitFlowConfig.fromConfig(graphBuilder, ctx1.getFileSystem());
            RefSets labelBuilder = RefSets.NONE;
            ArrayList stash = new ArrayList();
            ArrayList outgoing = new ArrayList();
            ArrayList incoming = new ArrayList();
            RefRange range = graph.getRefRange();
            // Fills the three lists from the range; the next step adds the filtered other refs to
            // a collection built from all three.
            BranchListing.collectBranches(range, incoming, stash, outgoing, null);
            CollectionUtil.concat(new Collection[]{stash, outgoing, incoming}).addAll(range.filter(BranchListing.getOtherRefs(range)));
            TagStore tagStore = graphBuilder.getTagStore();
            Map trackingByName = TagStore.load(range, Collections.emptySet(), tagStore);
            Set stashes = new HashSet();
            // A failed stash lookup is logged at debug level, and the refresh continues with an
            // empty stash set.
            try {
               stashes.addAll(BranchListing.getStashes(graphBuilder));
            } catch (RuntimeException ex) {
               LOG.debug(ex.getMessage(), ex);
            }

            CommitNet net;
            // Reuses the caller's net if one was given; otherwise loads a new one from the graph
            // with the repository source, an empty set and Flag.NONE.
            if(this.graph != null) {
               net = this.graph;
            } else {
               LOG.info("Building commit graph");
               net = new CommitNet();
               RepoSource source = graphBuilder.getSource();
               Provider provider = new Provider(source);
               SourceSupplier supplier = () -> {
                  return source;
               };
               net.load(graph, Collections.emptySet(), provider, supplier, Flag.NONE);
            }

            // BranchInput is built inside the net's view callback from the graph it exposes, the
            // git-flow config and RefSets.NONE.
            BranchInput input = (BranchInput)net.withView((graph1) -> {
               return BranchInput.create(graph1, gitFlowConfig, labelBuilder);
            });
            // The builder runs through AppServices.runInView with the view, and its state consumer
            // stores each produced state in the view.
            AppServices.runInView(() -> {
               BranchOverviewBuilder.create(this.repository, this.view, RefSourceKind.DEFAULT, this.notifications, this.noticeHolder, (BranchOverviewBuilder)null, this.cached, (Consumer<LogRepoState>)(state) -> {
                  this.view.setState(state);
               }, input, Collections.emptySet(), trackingByName, stashes, false);
            }, this.view);
            LOG.trace("  ... obtaining tag messages and branch tracking state");
            endMillis = Clock.now();
         } else {
            // No refresh needed: the returned result clears the view state, skipping views that
            // are already disposed.
            return (view) -> {
               if(!this.view.isDisposed()) {
                  this.view.setState((LogRepoState)null);
               }

            };
         }
      }

      // Example: start 1000, after lock 1040 and end 1250 give "250ms (40ms waiting for lock,
      // 210ms refs processing, ".
      String finalMsg = endMillis - startMillis + "ms (" + (afterLockMillis - startMillis) + "ms waiting for lock, " + (endMillis - afterLockMillis) + "ms refs processing, ";
      LOG.trace("  ... done refreshing in " + finalMsg);
      RepositoryChecks.statisticsLog.info("Populating branch/remote overview for " + this.repository.getPath() + " took " + finalMsg);
      // Null tells execute that there is nothing to submit.
      return null;
   }

   /**
    * Maps the caller's check index to the number shown in the message: indices 1 to 5 become 4 to
    * 8, and 0, 6 or any other index becomes 0. For example, a null view (index 2) reports argument
    * 5.
    */
   private static void throwNullArgument(int i) {
      Object[] args = new Object[1];
      switch(i) {
      case 1:
         args[0] = "4";
         break;
      case 2:
         args[0] = "5";
         break;
      case 3:
         args[0] = "6";
         break;
      case 4:
         args[0] = "7";
         break;
      case 5:
         args[0] = "8";
         break;
      default:
         args[0] = "0";
      }

      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", args));
   }

}
