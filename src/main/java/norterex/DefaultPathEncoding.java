/*
 * Converts paths between strings and bytes with the platform default charset, and leaves
 * normalization as an identity.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DefaultPathEncoding implements PathEncoding {
  @Override
  @NotNull
  public byte[] encode(@NotNull String unencoded) {
    // Uses the platform default charset, as decode does.
    return unencoded.getBytes();
  }

  @Override
  @NotNull
  public String decode(@NotNull byte[] encoded) {
    return new String(encoded);
  }

  @Override
  public String normalize(String path) {
    return path;
  }
}
