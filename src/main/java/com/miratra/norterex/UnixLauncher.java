/*
 * ScriptLauncher whose launcher script is bin/norterex.sh under the installation directory; the
 * constructor passes its arguments to the base unchanged.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.IpcHandler;
import norterex.LaunchListener;
import norterex.ScriptLauncher;

class UnixLauncher extends ScriptLauncher {

    UnixLauncher(IpcHandler ipcHandler, LaunchListener launchListener, int parentPid) {
        super(ipcHandler, launchListener, parentPid);
    }

    @NotNull
    @Override
    protected Path getLauncherScript(@NotNull Path installDir) {
        // Resolved relative to installDir, so an install directory of /opt/app gives
        // /opt/app/bin/norterex.sh.
        Path bin = installDir.resolve("bin/norterex.sh");
        return bin;
    }
}
