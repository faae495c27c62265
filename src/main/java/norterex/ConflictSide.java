/*
 * Two-constant enum; lowercase constant names mean name() returns "ours" or "theirs".
 */
package norterex;

public enum ConflictSide {
    ours,
    theirs
}
