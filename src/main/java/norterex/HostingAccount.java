package norterex;

/**
 * A hosting provider account configured by the user; it is listed as an item of the Hosting menu.
 */
public interface HostingAccount extends HostingItem {
}
