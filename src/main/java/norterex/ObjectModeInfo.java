/*
 * Pairs an object id with the mode stored for it.
 */
package norterex;

public interface ObjectModeInfo {

  CommitId getObjectId();

  PathKind getMode();

}
