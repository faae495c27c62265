/*
 * Prepares, once per instance, the pair of a prepend function and a log source used for loading a
 * log. Lazy mode or a missing inserter yields the identity function with the empty source.
 * Otherwise it fetches a log update now, and the returned function passes that update's details to
 * prependWorkingTree when it runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WorkingTreeLoader {
   private final WorkingTreeInserter inserter;
   private final @NotNull RepoLogSource logSource;
   private final LogSpec logSpec;
   private final boolean lazy;
   private final long[] timing;

   /**
    * Set by the first successful load and returned unchanged by later calls, whatever their cancel
    * flag.
    */
   private ConfirmActionPair cachedResult;

   public WorkingTreeLoader(final @Nullable WorkingTreeInserter inserter, final @NotNull RepoLogSource logSource, @NotNull final LogSpec logSpec, final boolean lazy, final long[] timing) {
      this.inserter = inserter;
      this.logSource = logSource;
      this.logSpec = logSpec;
      this.lazy = lazy;
      this.timing = timing;
   }

   public ConfirmActionPair load(final CancelFlag cancel) throws AuthException {
      if (cachedResult != null) {
         return cachedResult;
      }

      PrependFunction prepend;
      RepoLogSource source;

      if (lazy || inserter == null) {
         prepend = PrependFunction.IDENTITY;
         source = RepoLogSource.EMPTY;
      } else {
         final long t1 = Clock.now();
         final LogUpdate update;
         try {
            update = logSource.updateForNewLog(logSpec, cancel);
         } catch (CancellationChecker e) {
            throw new AuthException(e);
         }

         prepend = (nodes, ignoredSource) -> {
            final LogDetails details = update.getDetails();
            return inserter.prependWorkingTree(nodes, details);
         };
         source = logSource;

         final long t2 = Clock.now();
         // Stores the time spent fetching the update in the first slot of the caller's array; the
         // lazy path leaves it unchanged.
         timing[0] = (t2 - t1);
      }

      return cachedResult = new ConfirmActionPair(prepend,source);
   }
}
