package norterex;

import org.jetbrains.annotations.NotNull;

// a repository on a hosting server (GitHub: owner/name)
public interface HostedRepository {
    @NotNull
    String getDisplayName();
}
