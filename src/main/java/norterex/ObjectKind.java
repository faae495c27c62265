/*
 * Each constant carries a one-character code, and codes repeat: MISSING and MISSING_ADDED share
 * 'D', the two ASSUME_UNCHANGED kinds share 'h', so a code cannot tell these constants apart. of
 * maps a PathKind to the kind group, with null giving null. setOf wraps EnumSet.of and returns a
 * raw Set.
 */
package norterex;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** State of a working-tree entry (the first group) or the kind of object it is (the second group). */
public enum ObjectKind {
    UNTRACKED('?'),
    MISSING('D'),
    MISSING_ADDED('D'),
    IGNORED('!'),
    MODIFIED('M'),
    UNMODIFIED(' '),
    CONFLICTED('U'),
    UNCHECKED('*'),
    UNREADABLE('E'),
    SKIP_WORKTREE('S'),
    ASSUME_UNCHANGED('h'),
    ASSUME_UNCHANGED_UNCHECKED('h'),
    FILE('F'),
    DIRECTORY('/'),
    SYMLINK('L'),
    SUBMODULE('G');

    private final char code;

    ObjectKind(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }

    public static @Nullable ObjectKind of(@Nullable PathKind kind) {
        if (kind == null) {
            return null;
        }
        switch (kind) {
            case TREE:
                return DIRECTORY;
            case GITLINK:
                return SUBMODULE;
            case SYMLINK:
                return SYMLINK;
            // Any PathKind other than TREE, GITLINK and SYMLINK is reported as FILE.
            default:
                return FILE;
        }
    }

    public static @NotNull Set setOf(@NotNull ObjectKind first, @NotNull ObjectKind... rest) {
        return EnumSet.of(first, rest);
    }
}
