package norterex;

public interface IndexedNodeProcessor {
    boolean process(int commitIndex, RefNode node);
}
