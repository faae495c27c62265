package norterex;

/** Supplies a fresh object each time it is asked, e.g. the git location of the repository pool. */
public interface ObjectFactory {

    Object createObject();
}
