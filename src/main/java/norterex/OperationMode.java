package norterex;

/** When the submodules are updated after an operation moved HEAD: never, when their registered commit changed, or always. */
public enum OperationMode {
    off, on, always
}
