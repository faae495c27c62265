package norterex;

import java.util.Locale;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the images of the hosting dialogs: one per provider (images/common/<provider>.png) and the default dialog image
public final class HostingImages {

    private HostingImages() {
    }

    @Nullable
    public static Image forTerms(@NotNull RepositoryFormat terms) {
        return ImageLoader.getInstance().getImage("/images/common/" + terms.getProviderName().toLowerCase(Locale.ROOT), false);
    }

    public static Image getDefault() {
        return AbstractImageProvider.getDialogImage();
    }
}
