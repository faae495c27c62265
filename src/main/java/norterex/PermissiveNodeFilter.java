/*
 * Wraps another rank provider and always reports itself as supported.
 */
package norterex;

class PermissiveNodeFilter extends DelegatingRankProvider {

    public PermissiveNodeFilter(final RankProvider inner) {
        super(inner);
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
