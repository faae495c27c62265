/*
 * An enum with the single constant remove and no other behavior.
 */
package norterex;

public enum HeaderOption {
    remove
}
