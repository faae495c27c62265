/*
 * Enumerates three integration choices, MERGE, SQUASH and REBASE, with no further data.
 */
package norterex;

public enum IntegrationMode {
    MERGE, SQUASH, REBASE
}
