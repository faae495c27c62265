package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

// what the hosting server tells about a repository: its branches (targets of a pull request)
public interface HostedRepositoryInfo {
    @NotNull
    List getBranches();
}
