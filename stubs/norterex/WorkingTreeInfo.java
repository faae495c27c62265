// Stands in for the svngitkit working-tree info: the checkout state read from HEAD.
package norterex;

import org.jetbrains.annotations.Nullable;

public final class WorkingTreeInfo {
    @Nullable
    private final CheckoutType checkoutType;

    public WorkingTreeInfo(@Nullable CheckoutType checkoutType) {
        this.checkoutType = checkoutType;
    }

    /** Null for a bare repository or an unborn HEAD. */
    @Nullable
    public CheckoutType getCheckoutType() {
        return checkoutType;
    }
}
