package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The refs the Branches view shows. */
public interface RefModel {
    /** The full names of the refs. */
    @NotNull
    Set getRefNames();
}
