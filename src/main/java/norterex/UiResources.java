/*
 * Returns fixed texts for the licence pages. Only the non-commercial message varies: it takes the
 * product name from ProductNames each time it is called.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// texts of the licence pages of the setup wizard
public final class UiResources {

    private UiResources() {
    }

    @NotNull
    public static String getNonCommercialTitle() {
        return "Non-Commercial Use";
    }

    @NotNull
    public static String getNonCommercialMessage() {
        return "Please confirm that you will use " + ProductNames.getProductName() + " only for non-commercial purposes.";
    }

    @NotNull
    public static String getAcceptLabel() {
        return "I accept the terms of the license agreement";
    }

    @NotNull
    public static String getLinkText() {
        return "<a>Read the license agreement</a>";
    }
}
