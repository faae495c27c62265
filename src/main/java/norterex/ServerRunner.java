package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// starts the command servers (git runners) of git installations for the operations; its cancel flag stops their commands
public abstract class ServerRunner {

    @NotNull
    public abstract CancelFlag getCancelToken();

    @NotNull
    public abstract CommandServer createServer(@NotNull Path gitInstallDir, @Nullable CommandCustomizer customizer, @Nullable TempFileFactory tempFiles);
}
