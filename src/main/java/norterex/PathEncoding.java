/*
 * Contract for turning path strings into bytes and back and for normalizing them, with DEFAULT as
 * a shared ready instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PathEncoding {
  PathEncoding DEFAULT = new DefaultPathEncoding();

  @NotNull
  byte[] encode(@NotNull String unencoded) throws VcsException;

  @NotNull
  String decode(@NotNull byte[] encoded);

  String normalize(String path) throws VcsException;
}
