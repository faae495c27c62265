/*
 * Holds three shared images in static fields that loadDefaults() fills through the ImageLoader
 * singleton; each getter returns null until loadDefaults() has run.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the image sets, holding the images that every window uses.
 */
public abstract class AbstractImageProvider {
    private static Image dialogImage;
    private static Image clearImage;
    private static Image icon;

    public static void loadDefaults() {
        dialogImage = load("dialog");
        clearImage = load("clear");
        icon = load("icon");
    }

    public static Image getDialogImage() {
        return dialogImage;
    }

    public static Image getClearImage() {
        return clearImage;
    }

    public static Image getIcon() {
        return icon;
    }

    @NotNull
    static Image load(@NotNull String name) {
        // Each name is resolved under the common images folder, so "icon" is loaded from
        // /images/common/icon.
        return ImageLoader.getInstance().load("/images/common/" + name);
    }
}
