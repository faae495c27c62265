package norterex;

import org.jetbrains.annotations.NotNull;

/** Told about each additional remote branch a push will update. */
public interface RemoteBranchNotifier {
    void notifyBranch(@NotNull BranchName branch);
}
