package norterex;

import org.eclipse.swt.graphics.Image;

/**
 * The image of a window frame, whose size the other image sets are checked against.
 */
public final class WindowProvider {
    private WindowProvider() {
    }

    public static Image getWindowImage() {
        return AbstractImageProvider.load("window");
    }

    public static Image getWindow() {
        return getWindowImage();
    }
}
