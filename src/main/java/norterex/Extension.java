package norterex;

import java.util.List;

/** The Mercurial extensions the program works with, under the names hg knows them by. */
public enum Extension {
    rebase, histedit, mq, strip, shelve, purge, largefiles, evolve;

    public static final List<Extension> ALL = List.of(values());

    public String getName() {
        return name();
    }
}
