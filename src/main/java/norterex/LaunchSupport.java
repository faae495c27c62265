package norterex;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.security.CodeSource;

import org.jetbrains.annotations.NotNull;

/** What the program's helper processes (started by hg, git) need to run: the class path, and whether they log. */
public final class LaunchSupport {
    /** Helper processes write a log (to the program's log directory) when {@code norterex.debugLogging} is set. */
    public static final boolean DEBUG_LOGGING = Settings.getBoolean("norterex.debugLogging", false);

    private LaunchSupport() {
    }

    /** The class path to start {@code mainClass} with: the program's class path, with the location of the class first. */
    @NotNull
    public static String getClassPath(@NotNull Class<?> mainClass) {
        String classPath = System.getProperty("java.class.path", "");
        CodeSource source = mainClass.getProtectionDomain().getCodeSource();
        if (source == null) {
            return classPath;
        }
        try {
            String location = Paths.get(source.getLocation().toURI()).toString();
            return classPath.isEmpty() ? location : location + File.pathSeparator + classPath;
        } catch (URISyntaxException | IllegalArgumentException ex) {
            return classPath;
        }
    }
}
