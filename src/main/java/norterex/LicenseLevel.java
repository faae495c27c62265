/*
 * Single query telling whether a license belongs to the professional tier.
 */
package norterex;

public interface LicenseLevel {
	boolean isProfessional();
}
