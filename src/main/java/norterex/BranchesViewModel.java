/*
 * Holds the Branches view's current repository and flag, and starts a BranchRefreshTask whenever
 * either changes or a refresh is forced. Each task receives the current state, the commit net for
 * the repository, settings taken from the config, this model as listener and view, and the shared
 * ref cache and notice holder. isCurrent tells whether a state belongs to the repository last
 * stored by update.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchesViewModel extends ViewModel {

   private final ViewConfig config;
   /**
    * One collector per view model, handed to every task it starts.
    */
   private final ResultCollector noticeHolder = new ResultCollector();
   private final RefCache refCache;
   private final NetResolver commitNetProvider;
   private RepoKey currentRepository;
   /**
    * The refChanged value from the last update that started a refresh.
    */
   private boolean currentFlag;

   /**
    * Factory that null-checks the required arguments with indices 0 to 3 before calling the
    * private constructor, which checks them again with indices 4 to 7.
    */
   public static BranchesViewModel create(@NotNull ViewConfig config, @Nullable UiContext parent, @NotNull ViewType type, @NotNull RefCache refCache, @NotNull NetResolver commitNetProvider) {
      if(config == null) {
         throwNullArgument(0);
      }

      if(type == null) {
         throwNullArgument(1);
      }

      if(refCache == null) {
         throwNullArgument(2);
      }

      if(commitNetProvider == null) {
         throwNullArgument(3);
      }

      return new BranchesViewModel(type, config, parent, refCache, commitNetProvider);
   }

   private BranchesViewModel(@NotNull ViewType type, @NotNull ViewConfig config, @Nullable UiContext parent, @NotNull RefCache refCache, @NotNull NetResolver commitNetProvider) {
      super(type, config, parent, Defaults.instance());
      if(type == null) {
         throwNullArgument(4);
      }

      if(config == null) {
         throwNullArgument(5);
      }

      if(refCache == null) {
         throwNullArgument(6);
      }

      if(commitNetProvider == null) {
         throwNullArgument(7);
      }

      this.config = config;
      this.refCache = refCache;
      this.commitNetProvider = commitNetProvider;
   }

   public boolean isCurrent(@Nullable LogRepoState state) {
      return RepoKey.isSameRepo(this.currentRepository, state != null?state.getRepository():null);
   }

   public void update(@Nullable RepoKey repo, boolean refChanged, boolean force) {
      AppServices.assertEventThread();
      // Example: with the same repository but refChanged switching from true to false, same is
      // false and a refresh starts; with identical values, only force triggers one.
      boolean same = RepoKey.isSameRepo(repo, this.currentRepository) && refChanged == this.currentFlag;
      if(force || !same) {
         this.currentRepository = repo;
         this.currentFlag = refChanged;
         this.startRefresh(repo);
      }

   }

   /**
    * With a null repo, no task is built and null is passed to setTask.
    */
   private void startRefresh(@Nullable RepoKey repo) {
      BranchRefreshTask task = null;
      if(repo != null) {
         task = new BranchRefreshTask(repo, (LogRepoState)this.getState(), this.commitNetProvider.getCommitNet(repo), this.config.getRefSource(), this.config.getFlags(), this, this.refCache, this.config.getNotifications(), this.noticeHolder);
      }

      this.setTask(task);
   }

   @Override
   public boolean isCurrent(@Nullable Object state) {
      return this.isCurrent((LogRepoState)state);
   }

   /**
    * Index 6 (refCache in the constructor) reports 3 and index 5 reports 1; indices 0 and 4 and
    * any unlisted index report 0.
    */
   private static void throwNullArgument(int i) {
      Object[] args = new Object[1];
      switch(i) {
      case 1:
         args[0] = "2";
         break;
      case 2:
      case 6:
         args[0] = "3";
         break;
      case 3:
      case 7:
         args[0] = "4";
         break;
      case 5:
         args[0] = "1";
         break;
      default:
         args[0] = "0";
      }

      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", args));
   }

}
