/*
 * Marker interface that extends Operation without adding members.
 */
package norterex;

public interface OperationHandle extends Operation {
}
