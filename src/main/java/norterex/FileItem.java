package norterex;

/** A file a {@link FilesView} lists and can select. */
public interface FileItem {
}
