/*
 * The subclass fills a fresh DescriptionBuilder on each send, so the same message can be sent
 * again and carries whatever text write produces at that time; title, severity and target stay as
 * the constructor got them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// a message to report: the subclass writes its text, send() hands it to the target
abstract class MessageBase {

    protected final AppContext context;
    private final String title;
    private final LogSeverity severity;
    private final LogTarget target;

    protected MessageBase(@NotNull AppContext context, @NotNull String title, @NotNull LogSeverity severity, @NotNull LogTarget target) {
        this.context = context;
        this.title = title;
        this.severity = severity;
        this.target = target;
    }

    public abstract void write(@NotNull DescriptionBuilder builder);

    public void send() {
        DescriptionBuilder builder = new DescriptionBuilder();
        // write must be done with the builder before toString is taken, as the target receives
        // only the finished text.
        write(builder);
        target.write(title, severity, builder.toString());
    }
}
