/*
 * Names the one action an option can ask for: removing it.
 */
package norterex;

public enum OptionAction {
    remove
}
