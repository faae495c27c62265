package norterex;

import org.jetbrains.annotations.NotNull;

public interface RenameSupport {
    boolean isRename(@NotNull ConfigFiles configFiles,
            @NotNull String oldPath,
            @NotNull String newPath,
            boolean onlyRenames) throws GitException2;

    ExecutionEnvironment getEnvironment();
}
