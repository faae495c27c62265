/*
 * Chooses which paragraphs the consent text built for preferences includes.
 */
package norterex;

public enum ConsentLevel {
  setup,
  bugReportsOnly,
  usageStatsOnly,
  full
}
