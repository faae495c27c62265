/*
 * Result of classifying a push: fast-forward, diverged, reset, or not possible.
 */
package norterex;

enum PushKind {
    fastforward,
    diverged,
    reset,
    inapplicable
}
