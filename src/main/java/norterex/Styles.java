package norterex;

/** The text styles of info sections: bold headers and muted details. */
final class Styles {
    static final TextStyle HEADER = new TextStyle(true, false);
    static final TextStyle DETAIL = new TextStyle(false, true);

    private Styles() {
    }
}
