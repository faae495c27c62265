/*
 * Supplies fixed titles and descriptions for the free, commercial and non-commercial options on
 * the licence page. Three descriptions insert the product name, which is read from ProductNames on
 * each call rather than stored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// the three choices of the licence page: titles and descriptions
public final class LicensePanelSpec {

    @NotNull
    public String getFreeTitle() {
        // The trial length appears only in this text; nothing in this class enforces it.
        return "Free trial (30 days)";
    }

    @NotNull
    public String getFreeDescription() {
        return "Evaluate all features of " + ProductNames.getProductName() + "; afterwards a license is required.";
    }

    @NotNull
    public String getCommercialTitle() {
        return "Commercial use (I have a license file)";
    }

    @NotNull
    public String getCommercialDescription() {
        return "Use " + ProductNames.getProductName() + " with the license file you have received.";
    }

    @NotNull
    public String getNonCommercialTitle() {
        return "Non-commercial use only";
    }

    @NotNull
    public String getNonCommercialDescription() {
        return "Use " + ProductNames.getProductName() + " free of charge for open source projects, teaching or personal, non-profit work.";
    }
}
