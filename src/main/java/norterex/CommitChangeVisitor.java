/*
 * Gathers each reported file change into the shared list, refusing a second change for a path
 * already in the shared set, and turns a raised cancel flag into an exception from checkCancelled.
 */
package norterex;

import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

class CommitChangeVisitor
  implements ChangeVisitor
{
  final Set seen;
  final List collected;
  final CancelFlag cancelCheck;
  final FilesLoadTask owner;

  CommitChangeVisitor( FilesLoadTask owner, Set seen, List collected, CancelFlag cancelCheck )
  {
    this.owner = owner;
    this.seen = seen;
    this.collected = collected;
    this.cancelCheck = cancelCheck;
  }

  @Override
  public void visit(FileChange changeModel)
  {
    final Range path = changeModel.getPath();
    // Set.add returns false for a path already present. The error label names the comparison; for
    // example, a RevisionSide target with a null source gives commit->parent.
    if (!seen.add(path)) {
      throw new DiagnosticException((owner.target instanceof RevisionSide
                       ? "commit"
                       : "wtindex") + "->" + (owner.source != null
                                                  ? "commit"
                                                  : "parent"),
                              path + ";source=" + owner.source
                              + ";target=" + owner.target);
    }
    collected.add(changeModel);
  }

  @SneakyThrows
  @Override
  public void checkCancelled()
  {
    if (cancelCheck.isCancelled()) {
      throw new AuthException();
    }
  }
}
