/*
 * Marker interface that adds nothing to AbortMarker; implementing it is its only effect.
 */
package norterex;

public interface AbortResultMarker extends AbortMarker
{}
