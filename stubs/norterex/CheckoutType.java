// Stands in for the svngitkit checkout type: what HEAD of a git-svn working tree is on.
package norterex;

public enum CheckoutType {
    /** HEAD is a local branch. */
    BRANCH_CHECKOUT,
    /** HEAD is detached. */
    DETACHED_CHECKOUT
}
