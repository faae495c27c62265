/*
 * Builds a commit object for a Git object id; the result is untyped, so callers cast it.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;

public interface CommitFactory {
    Object toCommit(AnyObjectId id);
}
