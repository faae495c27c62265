/*
 * Decides by SVN property name whether a property is kept. Each known name maps to one flag of the
 * given NodeProps, svn:mergeinfo is always kept, and any other name follows the other-properties
 * flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** Which SVN properties the Git-SVN translation keeps, per {@link NodeProps}. */
final class PropertyUtil {
    private PropertyUtil() {
    }

    static boolean isAccepted(@NotNull String propertyName, @NotNull NodeProps props) {
        switch (propertyName) {
            case "svn:externals":
                return props.isProcessExternals();
            case "svn:ignore":
            case "svn:global-ignores":
                return props.getSecond();
            case "svn:eol-style":
            case "svn:mime-type":
                return props.getThird();
            case "svn:mergeinfo":
                return true;
            default:
                return props.isProcessOtherProperties();
        }
    }
}
