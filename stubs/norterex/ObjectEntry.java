// Stands in for the svngitkit object entry: a file or directory the SVN engine reports to a ProgressCallback while it works.
package norterex;

public interface ObjectEntry {
}
