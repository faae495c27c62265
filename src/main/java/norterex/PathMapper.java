package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  Maps paths between their display/platform string representation and {@link Path}.
 */
public interface PathMapper {
  /**
   *  Convert from display/platform path representation to a {@link Path} (may be null).
   */
  @Nullable
  Path resolve( @NotNull String pathStr );

  /**
   *  Convert from a {@link Path} to display path representation.
   */
  @NotNull
  String toDisplayString( @NotNull Path path );
}
