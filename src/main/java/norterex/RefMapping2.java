/*
 * Maps branch refs between a source and a target: it accepts detached refs and the source ref,
 * recognizes the target ref, and looks up replacements in a supplied map.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefMapping2 {

    private final BranchName fromRef, toRef;
    private final Map mapping;

    @SuppressWarnings("rawtypes")
    protected RefMapping2(@Nullable BranchName fromRef, @Nullable BranchName toRef, @NotNull Map mapping) {
        this.fromRef = fromRef;
        this.toRef = toRef;
        this.mapping = mapping;
    }

    /**
     * Accepts detached refs and the source ref.
     */
    @SuppressWarnings("unchecked")
	protected boolean acceptsRef(BranchName ref) {
        return ref.isDetached() || ref.equals(this.fromRef);
    }

    protected boolean isTargetRef(BranchName ref) {
        return ref.equals(this.toRef);
    }

    /**
     * Returns the ref mapped to the given one, or null.
     */
    @SuppressWarnings("unchecked")
	protected BranchName mapRef(BranchName ref) {
        // A ref that is not a key in the map yields null.
        return (BranchName)this.mapping.get(ref);
    }

}
