/*
 * Turns the outcome of an import operation into a message for the notifier: on success the
 * provider's own description of the item, and on failure the item's label and the exception
 * message, which is also logged together with the exception.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// reports the end of a hosting account's operation to the user
final class ImportListener {
    private static final Logger log = LoggerFactory.getLogger("norterex.hosting");

    @NotNull
    private final ImportOperation operation;
    @NotNull
    private final Notifier sink;

    ImportListener(@NotNull ImportOperation operation, @NotNull Notifier sink) {
        this.operation = operation;
        this.sink = sink;
    }

    void succeeded() {
        DescriptionBuilder description = new DescriptionBuilder();
        operation.describe(description);
        sink.show(description.toString());
    }

    void failed(@NotNull Exception e) {
        log.error("'" + operation.getItem().getLabel() + "' failed", e);
        sink.show("'" + operation.getItem().getLabel() + "' failed: " + e.getMessage());
    }
}
