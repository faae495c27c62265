package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

// the product part of a window title: the product name, and the settings directory when it is not the default one
public final class TitleBuilder {

    private TitleBuilder() {
    }

    public static void append(@NotNull Path workspace, @NotNull SettingsStore settings, @NotNull StringBuilder buf) {
        buf.append(ProductNames.getProductName());
        if (!workspace.equals(Settings.getSettingsDirectory())) {
            buf.append(" [").append(PathAliases.shorten(workspace)).append(']');
        }
    }
}
