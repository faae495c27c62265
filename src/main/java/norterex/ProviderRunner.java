package norterex;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

// runs a hosting account's operation through its provider, e.g. to test a new account
final class ProviderRunner {
    private static final Logger log = LoggerFactory.getLogger("norterex.hosting");

    private ProviderRunner() {
    }

    // wait: block until the operation is done; showErrors: tell the user when it fails
    static void run(@NotNull HostingItem account, @NotNull TaskRunner runner, @NotNull HostingProvider provider, boolean wait, boolean showErrors, @NotNull UiContext ui) {
        Future<?> future = runner.submit(() -> {
            try {
                provider.run(account, ImportParams.of(ui), ui);
            }
            catch (Exception e) {
                log.error("Running '" + account.getLabel() + "' failed", e);
                if (showErrors) {
                    MessageBox.showError("sgHostingProviderFailed", "Hosting Provider", "Accessing '" + account.getLabel() + "' has failed.", e.getMessage(), false, ui);
                }
            }
        });
        if (wait) {
            try {
                future.get();
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            catch (ExecutionException e) {
                log.error(e.getMessage(), e);
            }
        }
    }
}
