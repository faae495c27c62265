package norterex;

import org.jetbrains.annotations.NotNull;

/** The files a {@link FileViewBase} shows, with how their text is read. */
interface FileModel {
    @NotNull
    ContentOptions getTextSettings();
}
