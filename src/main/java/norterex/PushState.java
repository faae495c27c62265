/*
 * Enumerates three plain states, pushable, pushed and unknown, with no further behaviour.
 */
package norterex;

public enum PushState {
	pushable,
	pushed,
	unknown;
}
