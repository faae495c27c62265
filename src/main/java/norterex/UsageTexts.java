package norterex;

import org.jetbrains.annotations.NotNull;

// the texts of the usage statistics and crash-report options
final class UsageTexts {

    private UsageTexts() {
    }

    @NotNull
    static String title() {
        return "Privacy";
    }
}
