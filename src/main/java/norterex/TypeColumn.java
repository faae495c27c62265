package norterex;

/** The type of the file: its extension, or "directory". */
final class TypeColumn extends FileColumn {
    TypeColumn() {
        super("Type", change -> {
            if (change.getObjectKind() == ObjectKind.DIRECTORY) {
                return "directory";
            }
            String name = change.getPath().getName();
            int dot = name.lastIndexOf('.');
            return dot > 0 ? name.substring(dot + 1) : "";
        });
    }
}
