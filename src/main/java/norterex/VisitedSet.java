/*
 * Array of visited flags for node indexes 0..maxIndex.
 */
package norterex;

class VisitedSet {
    private final boolean[] visited;
    private final int maxIndex;

    public VisitedSet(int maxIndex) {
        this.maxIndex = maxIndex;
        this.visited = new boolean[maxIndex + 1];
    }

    /**
     * True on the first call for an index and false after; an index above maxIndex fails Check,
     * and a negative one throws ArrayIndexOutOfBoundsException.
     */
    public boolean markFirstVisit(int nodeIndex) {
        Check.check(nodeIndex <= this.maxIndex);
        boolean wasVisited = this.visited[nodeIndex];
        this.visited[nodeIndex] = true;
        return !wasVisited;
    }
}
