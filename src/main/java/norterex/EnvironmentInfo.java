/*
 * Holds a version string and build number fixed at construction. The constructor is protected, so
 * instances come from subclasses or from this package.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The program's version and build number.
 */
public class EnvironmentInfo {
    private final String version;
    private final int buildNumber;

    protected EnvironmentInfo(@NotNull String version, int buildNumber) {
        this.version = version;
        this.buildNumber = buildNumber;
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    @NotNull
    public String getVersionName() {
        // For example, version V with build 42 yields "V (build 42)".
        return version + " (build " + buildNumber + ")";
    }

    public int getBuildNumber() {
        return buildNumber;
    }
}
