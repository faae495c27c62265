package norterex;

/** The margins (pixels) around the search field and result list of a search dialog. */
public final class SearchLayout {
    public final int left;
    public final int right;
    public final int top;
    public final int bottom;

    public SearchLayout(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
