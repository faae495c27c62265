/*
 * Value key over a path, size and last-modified time; two keys are equal only when all three
 * match.
 */
package norterex;

class ContentKey {

    private final String path;
    private final long size;
    private final long lastModified;

    protected ContentKey(String path, long size, long lastModified) {
        // Negative size or time is rejected.
        Check.check(lastModified >= 0 && size >= 0);

        this.path = path;
        this.size = size;
        this.lastModified = lastModified;
    }

    @Override
    public int hashCode() {
        // Only the low 32 bits of size and time enter the hash; size 5 and time 3 add 5 ^ 3 = 6,
        // the same as size 6 and time 0, so such collisions are left to equals.
        return path.hashCode() ^ ((int) size) ^ ((int) lastModified);
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class comparison means a subclass instance never equals a base key.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ContentKey key = (ContentKey) obj;
        return path.equals(key.path)
            && size == key.size
            && lastModified == key.lastModified;
    }

    @Override
    public String toString() {
        return path + " " + size + " " + lastModified;
    }
}
