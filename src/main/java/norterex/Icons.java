/*
 * Static holder for SWT images and a files panel shared across the UI. initialize must run before
 * the getters, which otherwise return null. The splash image is the exception: it is loaded lazily
 * on first request. Every image is fetched from /images/deepgit/ through the ImageLoader
 * singleton.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

//
// Holder class for globally available icons.
//
public final class Icons
{
  private static Image backIcon;
  private static Image forwardIcon;
  private static Image openIcon;
  private static Image fileIcon;
  private static Image blameOriginIcon;
  private static Image compareIcon;
  private static FilesPanel filesWidget;
  private static Image successIcon;
  private static Image splashIcon;
  public static Image PUSH;
  public static Image EDIT_AUTHOR;

  //
  // Loads images from the resource folder.
  //
  public static void initialize()
  {
    // Reads the window and display bounds, so both providers must already be set up when
    // initialize runs.
    final Rectangle bounds = WindowProvider.getWindow().getBounds();
    final Rectangle displayBounds = DisplayProvider.getDisplay().getBounds();
    Check.safeDimensions(bounds.width, displayBounds.height);
    Check.safeDimensions(bounds.width, displayBounds.height);
    // The files panel is created here, before any other image, and receives the current settings
    // and its own loaded icon.
    filesWidget = new FilesPanel(1, SettingsProvider2.getSettings(), loadIcon("files"));
    successIcon = loadIcon("output-success");
    backIcon = loadIcon("back");
    forwardIcon = loadIcon("forward");
    openIcon = loadIcon("open");
    fileIcon = loadIcon("file");
    blameOriginIcon = loadIcon("perspective-blame-origin");
    compareIcon = loadIcon("perspective-compare");
    PUSH = loadIcon("push");
    EDIT_AUTHOR = ImageLoader.getInstance().getImage("/images/deepgit/edit-author", false); // optional: no image shipped
  }

  public static Image getBackIcon()
  {
    return backIcon;
  }

  public static Image getForwardIcon()
  {
    return forwardIcon;
  }

  public static Image getBlameOriginIcon()
  {
    return blameOriginIcon;
  }

  public static Image getCompareIcon()
  {
    return compareIcon;
  }

  public static FilesPanel getFilesWidget()
  {
    return filesWidget;
  }
  
  /**
   * Loaded on the first call and cached in the field, so later calls return the same Image; unlike
   * the other icons it does not depend on initialize.
   */
  public static Image getSplashIcon() {
    if (splashIcon == null)
      splashIcon = loadIcon("splash");
    
    return splashIcon;
  }

  //
  // Loads the given icon with the flag set.
  //
  private static Image loadIcon(String iconName)
  {
    return loadIcon(iconName, true);
  }

  //
  // Loads an icon by name from /images/deepgit/.
  //
  private static Image loadIcon(String iconName, boolean allowScaling)
  {
    // The icon name is appended to the folder path with no extension, so back resolves to
    // /images/deepgit/back.
    return ImageLoader.getInstance().loadImage("/images/deepgit/" + iconName, allowScaling);
  }
}
