package norterex;

import org.jetbrains.annotations.NotNull;

// told when the launcher script has started a new process of the program
public interface LaunchListener {
    void launched(@NotNull Process process);
}
