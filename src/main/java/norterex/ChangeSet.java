package norterex;

import java.util.LinkedHashSet;

/** Things (models, nodes) changed since the last flush, in the order they first changed. */
final class ChangeSet extends LinkedHashSet<Object> {
}
