package norterex;

/** The width (in pixels) a table column needs. */
public final class ColumnSize {
    private final int width;

    public ColumnSize(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
