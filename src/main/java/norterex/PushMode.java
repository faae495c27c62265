/*
 * Push forcing level: off, --force-with-lease or --force. fromBoolean never yields overwrite.
 */
package norterex;

public enum PushMode {
    off,
    withLease,
    overwrite;


    public static PushMode fromBoolean(boolean withLease) {
        return withLease ? PushMode.withLease : PushMode.off;
    }
}
