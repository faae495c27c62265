/*
 * Lets a component report whether it is currently enabled.
 */
package norterex;

public interface Toggleable {

   boolean isEnabled();
}
