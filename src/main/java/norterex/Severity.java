/*
 * Three severity levels; declaration order fixes their ordinal() and compareTo() order.
 */
package norterex;

public enum Severity {
    INFO, WARNING, ERROR
}
