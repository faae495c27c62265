/*
 * Kinds of buffered editor calls that PendingOperation replays.
 */
package norterex;

enum OperationKind {

	OPEN,
	ADD,
	CHANGE_PROPERTY
}
