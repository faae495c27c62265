package norterex;

import org.jetbrains.annotations.NotNull;

/** Gives access to the runner that operations on repositories are submitted to. */
public interface OperationSupport {

    @NotNull
    AbortMarker getOperator();
}
