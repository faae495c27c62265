/*
 * Passed to each OperationRunner run; runWithStash chooses one per attempt.
 */
package norterex;

public enum StashOption {
    no,
    noButIgnoreUntracked,
    yes;

}
