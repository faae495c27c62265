/*
 * Loads the result triple for a path range; FileLogSource caches the first result it gets.
 */
package norterex;

import java.io.IOException;

public interface ResultLoader{
    TreeEntry load(Range path) throws IOException, GitException2;
}
