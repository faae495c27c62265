/*
 * Maps end-of-line attribute values to this enum and back: SET, UNSET and UNDEF are handled
 * specially, and LF and CRLF by their names.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum EolStyle {
  SET("set"), UNDEF("undef"), LF("lf"), CRLF("crlf"), UNSET("unset");

  private final String value;

  @Nullable
  public static AttributeValue toAttrValue(@NotNull EolStyle eolStyle) {
    switch (eolStyle) {
      case SET:
        return AttributeValue.SET;
      case UNSET:
        return AttributeValue.UNSET;
      // UNDEF stands for an absent attribute, so it maps to null, as fromAttrValue maps null back
      // to UNDEF.
      case UNDEF:
        return null;
      default:
        return AttributeValue.fromString(eolStyle.value);
    }
  }

  @NotNull
  public static EolStyle fromAttrValue(@Nullable AttributeValue attrValue) {
    if (attrValue == null) {
      return UNDEF;
    }
    if (attrValue == AttributeValue.SET) {
      return SET;
    }
    if (attrValue == AttributeValue.UNSET) {
      return UNSET;
    }
    // Match ignores case, so "LF" or "Crlf" also map; any other text falls to UNDEF.
    if (attrValue.getValue().equalsIgnoreCase(LF.value)) {
      return LF;
    }
    if (attrValue.getValue().equalsIgnoreCase(CRLF.value)) {
      return CRLF;
    }
    return UNDEF;
  }

  EolStyle(String value) {
    this.value = value;
  }
}
