/*
 * Turns path strings into Path objects by replacing a leading alias with its registered value, and
 * shortens paths back to alias form for display. Aliases live in a per-instance PathAliases table
 * filled through addAlias. create() registers "~" only when the tilde setting is on.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  Resolve paths containing the tilde sign to the user's homedir.
 */
public final class TildePathMapper implements PathMapper {
  /**
   * Read once at class load, with Platform.isUnixLike() passed as the fallback value.
   */
  private static final boolean expandTildeToHome = new @QPropDescB(key = "filePathMapper.expandTildeToHome", def = false, desc = "If `true`, the `~` will be expanded to the user's home directory.") TildeExpansionProperty().getValueOrDefault( Platform.isUnixLike() );

  /**
   *  Creates a mapper that expands `~` to the home directory if the property "filePathMapper.expandTildeToHome" is set. */
  public static TildePathMapper create() {
    final TildePathMapper result = new TildePathMapper();
    if ( expandTildeToHome ) {
      result.addAlias( "~", Settings.homeDirectory );
    }
    return result;
  }

  private final PathAliases aliases = PathAliases.create();

  @Override
  @Nullable
  public Path resolve( @NotNull String path ) {
    for ( String alias : aliases.keys() ) {
      if ( path.startsWith( alias ) ) {
        int len = alias.length();
        // An alias matches only as a whole leading segment. For example, "~/docs" becomes the home
        // directory plus "/docs", "~docs" is skipped, and a bare "~" maps to the value alone.
        if ( path.length()>len ) {
          char c = path.charAt( len );
          if ( c!='/' && c!=File.separatorChar ) {
            continue;
          }
        }
        final String resolvedAlias = aliases.resolveAlias( alias );
        path = resolvedAlias + path.substring( len );
        // The first matching alias, in the order keys() returns them, wins.
        break;
      }
    }

    return PathUtils.parse( path );
  }

  @Override
  @NotNull
  public String toDisplayString( @NotNull Path path ) {
    return aliases.abbreviate( path.toString(), Platform.isWindows() || Platform.isMac() );
  }

  public void addAlias( @NotNull String name, @NotNull Path absolutePath ) {
    addAlias( name, PathUtils.toPathString( absolutePath ) );
  }

  public void addAlias( @NotNull String name, @NotNull String value ) {
    aliases.put( name, value );
  }
}
