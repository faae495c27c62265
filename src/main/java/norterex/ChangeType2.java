/*
 * Lists three kinds of change to a path: a change, an addition and a deletion.
 */
package norterex;

enum ChangeType2 {
    CHANGE, ADDITION, DELETION;
}
