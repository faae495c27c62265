/*
 * Keeps the tree image in a static field; getTreeImage returns null until load has run.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

/**
 * The images of the tree views.
 */
public final class TreeImages {
    private static Image treeImage;

    private TreeImages() {
    }

    public static void load() {
        treeImage = AbstractImageProvider.load("tree");
    }

    public static Image getTreeImage() {
        return treeImage;
    }
}
