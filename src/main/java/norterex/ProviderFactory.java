package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the hosting provider menu and starts provider operations.
 */
public class ProviderFactory {

   /**
    * Creates the hosting provider menu. Its notifier writes each item to the given log and flushes it.
    */
   @NotNull
   public static MenuContributor createController(final ProviderRegistry registry, final TaskRunner context, final ProgressLog log, final DiffOptions options, final UiContext monitor) {
      final Notifier sink = item -> {
         log.write(item.toString());
         log.flush();
      };
      return new HostingMenu(registry, context, sink, options, monitor);
   }

   static void startOperation(final HostingProvider importer, final HostingItem item, final List items, final ProviderState state, final TaskRunner context, final Notifier sink, final DiffOptions options, final UiContext monitor) {
      final ImportOperation operation = new ImportOperation(importer, item, items, state, options, context, monitor);
      operation.start(new ImportListener(operation, sink));
   }
}
