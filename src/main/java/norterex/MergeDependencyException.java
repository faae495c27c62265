/*
 * VcsException whose message lists the names of the branches a merge commit depends on; the
 * collection is also kept in a field.
 */
package norterex;

import java.util.Collection;

public class MergeDependencyException extends VcsException {
  private final Collection dependencies;

  public MergeDependencyException(Collection dependencies) {
    super(buildMessage(dependencies));
    this.dependencies = dependencies;
  }

  /**
   * Each element must be a BranchInfo, or a ClassCastException is thrown. A space follows each
   * name, so the message ends with one.
   */
  private static String buildMessage(Collection dependencies) {
    StringBuilder message = new StringBuilder("Merge commit depends on other branches which have not been included for this dcommit: ");
    for(BranchInfo dependency : (Collection<BranchInfo>) dependencies) {
      message.append(dependency.getName());
      message.append(' ');
    }

    return message.toString();
  }
}
