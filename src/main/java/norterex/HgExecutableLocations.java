/*
 * Holds one shared Mercurial instance of the executable locations, giving its base the chooser
 * label and the executable name hg.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// the file chooser settings of the Mercurial executable
public final class HgExecutableLocations extends ExecutableLocations {

    private static final HgExecutableLocations HG = new HgExecutableLocations();

    private HgExecutableLocations() {
        super("Mercurial executable:", "hg");
    }

    @NotNull
    public static HgExecutableLocations getDefault() {
        return HG;
    }
}
