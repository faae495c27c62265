/*
 * Single-method contract: walk a RepoNode with a ParentVisitor at a depth.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepoWalker {
  void walk(@NotNull RepoNode node, @NotNull ParentVisitor visitor, int depth)
      throws GitException2;
}
