/*
 * Lists two text kinds, DEFAULT and MULTI_LINE, with no behaviour of their own.
 */
package norterex;

public enum TextFlags {
    DEFAULT, MULTI_LINE
}
