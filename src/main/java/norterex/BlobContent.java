package norterex;

/** Loads the bytes of a blob that is not (yet) in the object database, e.g. a working-tree file. */
@FunctionalInterface
public interface BlobContent {
    byte[] load() throws GitException2;
}
