/*
 * Background task that runs a provider's import for one hosting item and, on success, returns a
 * follow-up task that reports the item and provider to the callback.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Imports data for a hosting item and calls back.
 */
final class ImportAndNotifyTask extends BaseTask {

   private final HostingProvider importer;
   private final HostingItem item;
   private final ImportCallback callback;

   public ImportAndNotifyTask(@NotNull final HostingProvider importer, @NotNull final HostingItem item,
                              @NotNull final ImportCallback callback, @NotNull final DiffOptions options) {
      super(options);
      this.importer = importer;
      this.item = item;
      this.callback = callback;
   }

   @Override
   @Nullable
   protected EdtTask run(@NotNull final CommandResult result, @NotNull final CancelFlag cancel, @NotNull final UiContext context) throws GitException2 {
      final EdtTask taskResult;
      try {
         final ImportParams params = ImportParams.of(context);
         importer.run(item, params, context);
         // The callback is deferred into the returned task, so it fires when that task runs, not
         // here.
         taskResult = listener -> callback.success(item, importer);
      } catch (IOException e) {
         throw new GitException2(e);
      } catch (ConnectionException | SyncFailedException e) {
         log.error(e.getMessage(), e);
         return null;
      }
      return taskResult;
   }

}
