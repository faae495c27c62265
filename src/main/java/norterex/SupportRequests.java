/*
 * Builds a "Contact Support" action that opens a mailto link to the product's support address. The
 * subject is extended with the product name and version, and both subject and body are
 * percent-encoded.
 */
package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SupportRequests {

    private SupportRequests() {
    }

    // an action that opens a mail to support with the product and version in the subject; null without a support address
    @Nullable
    public static ActionBase createContactAction(@NotNull String subject, @NotNull String message, @NotNull TaskRunner taskRunner, @Nullable Object owner) {
        String address = ProductNames.getSupportAddress();
        // An empty address means there is no support contact, so the caller gets no action.
        if (address.isEmpty()) {
            return null;
        }
        // E.g. subject "Crash" becomes "Crash", a space, the product name, a space and the running
        // version.
        String fullSubject = subject + " " + ProductNames.getProductName() + " " + SystemEnvironment.getInstance().getVersion();
        String url = "mailto:" + address + "?subject=" + encode(fullSubject) + "&body=" + encode(message);
        return new ActionBase("Contact Support") {
            @Override
            protected void perform() {
                BrowserLauncher.open(url);
            }
        };
    }

    @NotNull
    private static String encode(@NotNull String text) {
        // URLEncoder form-encodes a space as "+", which a mail client would show literally. A
        // literal "+" has already become "%2B", so the replace touches only spaces: e.g. "a b"
        // becomes "a%20b".
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
