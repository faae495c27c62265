/*
 * Static accessors that forward to ProductNames. get, getName and getProductName return its
 * product name. getContactName, getSupportContact and getFeedbackAddress return its support
 * address. getUserEmail passes on its user email.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the product's name as shown in texts, mails and window titles
public final class BackgroundWindowName {

    private BackgroundWindowName() {
    }

    @NotNull
    public static String get() {
        return ProductNames.getProductName();
    }

    @NotNull
    public static String getName() {
        return ProductNames.getProductName();
    }

    @NotNull
    public static String getProductName() {
        return ProductNames.getProductName();
    }

    @NotNull
    public static String getContactName() {
        return ProductNames.getSupportAddress();
    }

    /** Whom to ask about problems with the program. */
    @NotNull
    public static String getSupportContact() {
        return ProductNames.getSupportAddress();
    }

    @NotNull
    public static String getFeedbackAddress() {
        return ProductNames.getSupportAddress();
    }

    /**
     * Unlike the other accessors, this result may be null, so callers must check it before use.
     */
    @Nullable
    public static String getUserEmail() {
        return ProductNames.getUserEmail();
    }
}
