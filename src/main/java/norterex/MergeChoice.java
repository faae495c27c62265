/*
 * Three ways to finish a pull request: merge locally, merge on the server, or close.
 */
package norterex;

public enum MergeChoice {
    LOCAL,
    SERVER,
    CLOSE
}
