/*
 * Forwards each assertion and error first to the report sink, then to the wrapped handler, so the
 * sink has recorded it before the handler acts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands a failed check to the report sink, then to the internal-error handler.
 */
final class ReportingTask implements ThrowableHandler {
    private final DefaultReportSink sink;
    private final ThrowableHandler handler;

    ReportingTask(@NotNull DefaultReportSink sink, @NotNull ThrowableHandler handler) {
        this.sink = sink;
        this.handler = handler;
    }

    @Override
    public void handleAssertion(String message, Throwable t) {
        sink.report(message, t);
        handler.handleAssertion(message, t);
    }

    @Override
    public void handleError(String message, Throwable t) {
        sink.report(message, t);
        handler.handleError(message, t);
    }
}
