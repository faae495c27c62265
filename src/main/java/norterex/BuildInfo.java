/*
 * Holds the running program's version string and build number, either given directly or copied
 * from an EnvironmentInfo by of.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// the version and build number of the running program
public final class BuildInfo {

    private final String version;
    private final int build;

    public BuildInfo(@NotNull String version, int build) {
        this.version = version;
        this.build = build;
    }

    @NotNull
    public static BuildInfo of(@NotNull EnvironmentInfo environment) {
        // Both values are copied once, so later changes in the environment are not seen.
        return new BuildInfo(environment.getVersion(), environment.getBuildNumber());
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    public int getBuild() {
        return build;
    }
}
