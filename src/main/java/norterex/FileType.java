package norterex;

/** A file the program runs outside repositories, by the permission it needs: EXECUTABLE, the git executable. */
public enum FileType {
    EXECUTABLE
}
