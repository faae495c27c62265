package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

// runs a hosting account's operation (its provider's run) in the background and tells a listener how it went
final class ImportOperation {
    @NotNull
    private final HostingProvider importer;
    @NotNull
    private final HostingItem item;
    @NotNull
    private final TaskRunner runner;
    @NotNull
    private final UiContext uiContext;

    ImportOperation(@NotNull HostingProvider importer, @NotNull HostingItem item, @NotNull List items, @NotNull ProviderState state,
                    @NotNull DiffOptions options, @NotNull TaskRunner runner, @NotNull UiContext uiContext) {
        this.importer = importer;
        this.item = item;
        this.runner = runner;
        this.uiContext = uiContext;
    }

    @NotNull
    HostingItem getItem() {
        return item;
    }

    // what the provider tells of the item after its operation
    void describe(@NotNull DescriptionBuilder builder) {
        importer.execute(item, builder);
    }

    void start(@NotNull ImportListener listener) {
        runner.execute(() -> {
            try {
                importer.run(item, ImportParams.of(uiContext), uiContext);
                listener.succeeded();
            }
            catch (Exception e) {
                listener.failed(e);
            }
        });
    }
}
