/*
 * Marker interface naming repository operations as abort steps, with no added members.
 */
package norterex;

public interface RepoOperation extends AbortStep {
}
