/*
 * A dragged-ref descriptor that DropHandler consumes as a GerritJobContext. It holds an optional
 * commit, a ref and its ConflictSides. ofWithRef describes a real ref at a commit. ofTarget
 * describes a target with no ref and no commit, which collectRefOperations routes to the check-out
 * choices.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefSource implements GerritJobContext {
  public static RefSource ofWithRef(@NotNull CommitId commit, @NotNull BranchName ref, @NotNull ConflictSides target, boolean explicitTarget) {
    return new RefSource(commit, ref, target, explicitTarget);
  }

  public static RefSource ofTarget(@NotNull ConflictSides target) {
    // BranchName.NONE and a null commit mark the source as target-only, and the explicit flag is
    // set to true.
    return new RefSource(null, BranchName.NONE, target, true);
  }

  @Nullable
  private final CommitId commit;
  @NotNull
  private final BranchName ref;
  @NotNull
  private final ConflictSides target;
  private final boolean explicitTarget;

  private RefSource(@Nullable CommitId commit, @NotNull BranchName ref, @NotNull ConflictSides target, boolean explicitTarget) {
    this.commit = commit;
    this.ref = ref;
    this.target = target;
    this.explicitTarget = explicitTarget;
  }

  @Nullable
  @Override
  public CommitId findRemoteRef() {
    // This is null for sources built by ofTarget; refOperations then offers no update-ref
    // operation.
    return commit;
  }

  @NotNull
  @Override
  public BranchName getRepository() {
    return ref;
  }

  @NotNull
  @Override
  public ConflictSides getOptions() {
    return target;
  }
}
