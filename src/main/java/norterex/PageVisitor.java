package norterex;

import org.json.simple.JSONObject;

/** Receives the items of a paged REST listing, page by page. */
public abstract class PageVisitor {

    public abstract void visit(JSONObject item);

    /** Called after the items of each page. */
    public void pageDone() {
    }

    /** How many pages may be read before the listing counts as too long. */
    public int maxPages() {
        return Integer.MAX_VALUE;
    }
}
