package norterex;

import org.jetbrains.annotations.NotNull;

// the client identification sent with licence requests; a signed request would need the vendor's key, which this build lacks
public final class AuthHeaders {

    private AuthHeaders() {
    }

    @NotNull
    public static String create(boolean signed) {
        return ProductNames.getProductName() + "/" + SystemEnvironment.getInstance().getVersion() + (signed ? "; signature=none" : "");
    }
}
