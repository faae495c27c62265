/*
 * Selects the left side, the right side, or both.
 */
package norterex;

public enum Side {
	LEFT,
	RIGHT,
	BOTH
}
