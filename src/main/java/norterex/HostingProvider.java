package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The operations of one kind of hosting provider on its accounts.
 */
public interface HostingProvider {
    /** Runs the account's operation (reading its repositories) in the background. */
    void run(@NotNull HostingItem item, @NotNull ImportParams params, @NotNull UiContext ui) throws IOException;

    /** Describes the account. */
    void execute(@NotNull HostingItem item, @NotNull DescriptionBuilder builder);
}
