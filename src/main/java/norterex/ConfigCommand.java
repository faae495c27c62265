/*
 * Writes one git config entry by running git config with only the key and value as arguments, with
 * no scope option, reporting through the given monitor.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class ConfigCommand extends PathspecCommand {
    public ConfigCommand(@org.jetbrains.annotations.NotNull RepoKey repoKey2, @org.jetbrains.annotations.NotNull ProcessRunner2 processRunner2) {
        super(repoKey2, processRunner2);
    }

    public void setConfig(@org.jetbrains.annotations.NotNull String key, @org.jetbrains.annotations.NotNull String value, @org.jetbrains.annotations.NotNull ProgressMonitor3 monitor3) throws GitException2 {
        List args = new ArrayList();
        args.add(key);
        args.add(value);
        execute("config", args, monitor3);
    }
}
