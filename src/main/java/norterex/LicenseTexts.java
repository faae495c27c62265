package norterex;

import org.jetbrains.annotations.NotNull;

public final class LicenseTexts {

    private LicenseTexts() {
    }

    @NotNull
    public static String title() {
        return "License";
    }

    @NotNull
    public static String fileLabel() {
        return "License file";
    }

    @NotNull
    public static String verifyActionLabel() {
        return "Verify Online";
    }

    // the query part of the licence-server request: whether a licence exists and whether the wizard drives the flow
    @NotNull
    public static String requestQuery(boolean hasLicense, boolean controlsFlow) {
        return "license=" + (hasLicense ? "present" : "none") + "&flow=" + (controlsFlow ? "wizard" : "preferences");
    }
}
