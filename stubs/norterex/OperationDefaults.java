// Stands in for the svngitkit operation defaults: the translation config from the program's settings.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class OperationDefaults {
    private OperationDefaults() {
    }

    @NotNull
    public static <T extends SvnOperation> T apply(@NotNull T operation) {
        operation.setConfig(SvnIntegration.createSvnConfig());
        return operation;
    }
}
