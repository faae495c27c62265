package norterex;

// how a dialog or repository is opened
public enum OpenMode {
    DEFAULT
}
