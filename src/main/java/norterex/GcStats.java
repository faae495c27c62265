/*
 * Read-only holder of the seven numbers that git count-objects -v reports, with a toString that
 * lists them under git's own labels.
 */
package norterex;

/**
 * The object statistics of a repository as `git count-objects -v` reports them (sizes in KiB).
 */
public final class GcStats {

    private final int count;
    private final int size;
    private final int inPack;
    private final int sizePack;
    private final int packs;
    private final int prunePackable;
    private final int garbage;

    public GcStats(int count, int size, int inPack, int sizePack, int packs, int prunePackable, int garbage) {
        this.count = count;
        this.size = size;
        this.inPack = inPack;
        this.sizePack = sizePack;
        this.packs = packs;
        this.prunePackable = prunePackable;
        this.garbage = garbage;
    }

    /** Number of loose objects. */
    public int getCount() { return count; }

    /** Disk space of the loose objects. */
    public int getSize() { return size; }

    /**
     * Number of objects in packs.
     */
    public int getInPack() { return inPack; }

    /**
     * Disk space of the packs, in KiB.
     */
    public int getSizePack() { return sizePack; }

    /**
     * Number of pack files.
     */
    public int getPacks() { return packs; }

    /**
     * Loose objects that are also present in packs.
     */
    public int getPrunePackable() { return prunePackable; }

    /**
     * Files in the object database that are neither valid loose objects nor valid packs.
     */
    public int getGarbage() { return garbage; }

    @Override
    public String toString() {
        return "count: " + count + ", size: " + size + ", in-pack: " + inPack + ", packs: " + packs
               + ", size-pack: " + sizePack + ", prune-packable: " + prunePackable + ", garbage: " + garbage;
    }
}
