/*
 * Builds a mailto URL from the subclass's recipient, subject and body. When the action is
 * performed, it hands the URL to BrowserLauncher on the task runner, so the calling thread does
 * not wait for the mail client.
 */
package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

// opens a new mail in the user's mail client (a mailto: link), in the background
public abstract class MailTask extends ActionBase {

    private final TaskRunner taskRunner;

    protected MailTask(@NotNull TaskRunner taskRunner) {
        this.taskRunner = taskRunner;
    }

    protected abstract String getRecipient();

    protected abstract String getSubject();

    protected abstract String getBody();

    @NotNull
    public String getMailtoUrl() {
        return "mailto:" + getRecipient() + "?subject=" + encode(getSubject()) + "&body=" + encode(getBody());
    }

    @Override
    protected void perform() {
        String url = getMailtoUrl();
        taskRunner.execute(() -> BrowserLauncher.open(url));
    }

    @NotNull
    private static String encode(@NotNull String text) {
        // URLEncoder encodes spaces as '+' for form data, which mail clients would show literally,
        // so they become %20: "Hello world" turns into "Hello%20world". A literal plus sign is
        // already encoded as %2B and stays intact.
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
