package norterex;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A warning about the environment (e.g. a slow network disk), shown to the user in a message box: a header,
 * the message the subclass writes, the offered action and hints.
 */
public abstract class Warning {
    /** Option: show the warning at most once per session. */
    protected static final int ONCE_PER_SESSION = 1;

    private static final Set<String> shownKeys = ConcurrentHashMap.newKeySet();

    private final String key;
    @Nullable
    private final String title;
    private final String headerText;
    private final Severity severity;
    @Nullable
    private final WarningAction defaultAction;
    private final boolean requireConfirmation;
    private final Settings settings;
    private int options;

    protected Warning(@NotNull String key, @Nullable String title, @NotNull String headerText, @NotNull Severity severity,
                      @Nullable WarningAction defaultAction, boolean requireConfirmation, @Nullable Settings settings) {
        this.key = key;
        this.title = title;
        this.headerText = headerText;
        this.severity = severity;
        this.defaultAction = defaultAction;
        this.requireConfirmation = requireConfirmation;
        this.settings = settings;
    }

    public abstract void writeMessage(@NotNull DescriptionBuilder builder);

    protected void configureOptions() {
    }

    /** Prepares the warning before it is shown. */
    public void execute() {
        configureOptions();
    }

    protected final void setOptions(int options) {
        this.options = options;
    }

    /** Shows the warning on the UI thread (not again in this session if it is to be shown once). */
    public void show() {
        execute();
        if ((options & ONCE_PER_SESSION) != 0 && !shownKeys.add(key)) {
            return;
        }
        DescriptionBuilder builder = new DescriptionBuilder();
        writeMessage(builder);
        String caption = title != null ? title : headerText;
        String detail = builder.toString().trim();
        ImageLoader.runInUi(() -> {
            if (severity == Severity.ERROR) {
                MessageBox.showError(key, caption, headerText, detail, false, new UiContext(null));
            }
            else if (severity == Severity.WARNING) {
                MessageBox.showWarning(key, caption, headerText, detail, false, new UiContext(null));
            }
            else {
                MessageBox.showInfo(key, caption, headerText, detail, false, new UiContext(null));
            }
        }, this);
    }

    protected void writeLinks(@NotNull DescriptionBuilder builder) {
        if (defaultAction != null) {
            builder.appendLink(defaultAction.getLabel(), "action");
            builder.newLines(2);
        }
    }

    protected void writeHints(@NotNull DescriptionBuilder builder) {
        if ((options & ONCE_PER_SESSION) != 0) {
            builder.text("This warning is shown once per session.");
            builder.newLines(1);
        }
    }

    protected void writeFooter(@NotNull DescriptionBuilder builder) {
        if (requireConfirmation) {
            builder.addOption("OK", "ok");
        }
    }
}
