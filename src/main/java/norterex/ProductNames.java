package norterex;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProductNames {
    // the user's e-mail address as configured for Git, reported with the licence-server ping
    private static final AtomicReference<String> USER_EMAIL = new AtomicReference<>();

    private ProductNames() {
    }

    @NotNull
    public static String getProductName() {
        return "NorteRex";
    }

    // the vendor's web services the program talks to (update check, licence server, reports)
    @NotNull
    public static String getServiceName() {
        return getProductName() + " web services";
    }

    @NotNull
    public static String getSupportAddress() {
        return "support@norterex.example";
    }

    @NotNull
    public static String getName() {
        return getProductName();
    }

    @NotNull
    public static String getExecutableName() {
        return "norterex";
    }

    @NotNull
    public static AtomicReference<String> getUserEmailHandler() {
        return USER_EMAIL;
    }

    public static void setUserEmail(@Nullable String email) {
        USER_EMAIL.set(email);
    }

    @Nullable
    public static String getUserEmail() {
        return USER_EMAIL.get();
    }
}
