package norterex;

import org.jetbrains.annotations.NotNull;

/** Texts shared by dialogs. */
public final class DialogTexts {

    private DialogTexts() {
    }

    @NotNull
    public static String openRepositoryTitle() {
        return "Open Repository";
    }

    @NotNull
    public static String repositoryLabel() {
        return "Repository:";
    }

    @NotNull
    public static String chooserTitle() {
        return "Select the repository's root directory";
    }

    @NotNull
    public static String getMergeButtonText() {
        return "Merge";
    }

    /** The image of dialogs about the hosting provider named by {@code terms}. */
    @NotNull
    public static org.eclipse.swt.graphics.Image getImage(@NotNull RepositoryFormat terms) {
        return HostingImages.forTerms(terms);
    }
}
