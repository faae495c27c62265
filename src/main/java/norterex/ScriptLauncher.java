package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// starts the program anew through the launcher script of its installation; the new process gets the IPC port
// of this one (to hand its arguments over) and the id of the process that waits for it
public abstract class ScriptLauncher {

    private final IpcHandler ipcHandler;
    private final LaunchListener launchListener;
    private final int parentPid;

    protected ScriptLauncher(@NotNull IpcHandler ipcHandler, @NotNull LaunchListener launchListener, int parentPid) {
        this.ipcHandler = ipcHandler;
        this.launchListener = launchListener;
        this.parentPid = parentPid;
    }

    @NotNull
    protected abstract Path getLauncherScript(@NotNull Path installDir);

    @NotNull
    public Process launch(@NotNull Path installDir, @NotNull List<String> arguments) throws IOException {
        Path script = getLauncherScript(installDir);
        if (!Files.isRegularFile(script)) {
            throw new IOException("Launcher script " + script + " not found");
        }
        List<String> command = new ArrayList<>();
        command.add(script.toString());
        command.addAll(arguments);
        ProcessBuilder builder = new ProcessBuilder(command).directory(installDir.toFile()).inheritIO();
        builder.environment().put("norterex_intern_port", String.valueOf(ipcHandler.getPort()));
        builder.environment().put("norterex_intern_parentPid", String.valueOf(parentPid));
        Process process = builder.start();
        launchListener.launched(process);
        return process;
    }
}
