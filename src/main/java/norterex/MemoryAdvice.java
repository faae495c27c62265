/*
 * Builds the out-of-memory advice text, always urging a restart and, for smaller heaps, explaining
 * where to raise the maximum heap setting. The edit hint points to the application bundle's
 * Info.plist on macOS when useBundle is set, and otherwise to a vmoptions file in the config
 * directory.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class MemoryAdvice {

  private final boolean useBundle;

  public static @NotNull Path getVmOptionsPath() {
    // The file name is the lowercased executable name plus ".vmoptions", resolved inside the
    // config directory.
    Path path = AppDirectories.getConfigDirectory().resolve(ProductNames.getExecutableName().toLowerCase() + ".vmoptions");
    return path;
  }

  public static void appendEditHint(boolean useBundle, StringBuilder out) {
    out.append("edit ");
    if (Platform.isMac() && useBundle) {
      out.append("Contents/Info.plist inside the ");
      out.append(ProductNames.getProductName());
      out.append(" application bundle, increase the -Xmx value");
    } else {
      out.append(CommandQuoter.quote(getVmOptionsPath()));
      out.append(" increase the value of the -Xmx option, for example to -Xmx1024m (or add it if not yet existing)");
    }
  }

  public MemoryAdvice(boolean useBundle) {
    this.useBundle = useBundle;
  }

  public String getRecommendation() {
    StringBuilder sb = new StringBuilder();
    sb.append("It is strongly recommended to restart ");
    sb.append(ProductNames.getProductName());
    sb.append(".");

    long maxHeapSize = Runtime.getRuntime().maxMemory();
    // Above 2,000,000,000 bytes of maximum heap, only the restart sentence is returned.
    if (maxHeapSize > 2000000000L) {
      // no hint on raising the limit when the heap is already large
      return sb.toString();
    }

    sb.append("\n\n");
    sb.append("To increase the maximum memory limit ");
    // The hint is appended into the same builder, so the sentence reads "To increase the maximum
    // memory limit edit ... and restart".
    appendEditHint(useBundle, sb);
    sb.append(" and restart ");
    sb.append(ProductNames.getProductName());
    sb.append(".");
    return sb.toString();
  }
}
