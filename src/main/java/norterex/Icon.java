package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/** An icon: a part of an image (e.g. one cell of an image strip). */
public class Icon {
    private final Image image;
    private final Rectangle bounds;

    public Icon(@NotNull Image image, @NotNull Rectangle bounds) {
        this.image = image;
        this.bounds = bounds;
    }

    @NotNull
    public Image getImage() {
        return image;
    }

    /** The icon's part of the image. */
    @NotNull
    public Rectangle getBounds() {
        return new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void draw(@NotNull GC gc, int x, int y) {
        gc.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, x, y, bounds.width, bounds.height);
    }
}
