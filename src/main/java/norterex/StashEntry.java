/*
 * Immutable value for one stash entry: its reflog name, a single-line message and the ObjectRef of
 * its commit, with equality over all three fields.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a stash entry.
 */
public final class StashEntry {
  private final String name;

  private final String message;

  private final ObjectRef ref;

  public StashEntry(@NotNull String name, @NotNull String message, @NotNull ObjectRef ref) {
    this.name = name;

    // The message must be a single line.
    Check.assertTrue(!message.contains("\n"));
    this.message = message;

    this.ref = ref;
  }

  public String toString() {
    return name + "(" + ref + ")";
  }

  public boolean equals(Object o) {
    // Only an object of exactly the same class can be equal.
    if (o == null || o.getClass() != getClass()) {
      return false;

    } else {
      StashEntry other = (StashEntry) o;

      return name.equals(other.name) && ref.equals(other.ref) && message.equals(other.message);
    }
  }

  public int hashCode() {
    // XORs the hashes of the same three fields that equals compares, which keeps it consistent
    // with equals.
    return name.hashCode() ^ ref.hashCode() ^ message.hashCode();
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public String getMessage() {
    return message;
  }

  @NotNull
  public CommitId getCommitId() {
    // The commit id is delegated to ref, so it matches the commit that ObjectRef points to.
    return ref.getCommitId();
  }

  @NotNull
  public ObjectRef getRef() {
    return ref;
  }
}
