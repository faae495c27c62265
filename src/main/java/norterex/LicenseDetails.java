/*
 * A licence's holder, kind, user count and end dates, held in final fields; every field except the
 * professional flag and the count may be null. unlicensed() builds the all-null instance, which
 * isUnregistered recognises by its missing name and email. The is* methods derive their answers
 * from which values are set.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// what a licence file grants: licensee, kind and dates; without a licence: unregistered
public final class LicenseDetails implements LicenseLevel {

    @Nullable
    private final String name;
    @Nullable
    private final String address;
    @Nullable
    private final String email;
    private final boolean professional;
    private final int userCount;
    @Nullable
    private final Date subscriptionEnd;
    @Nullable
    private final Date freeUpdatesEnd;
    @Nullable
    private final Date supportEnd;
    @Nullable
    private final Date validUntil;
    @Nullable
    private final Date demoEnd;

    public LicenseDetails(@Nullable String name, @Nullable String address, @Nullable String email, boolean professional, int userCount,
                          @Nullable Date subscriptionEnd, @Nullable Date freeUpdatesEnd, @Nullable Date supportEnd, @Nullable Date validUntil, @Nullable Date demoEnd) {
        this.name = name;
        this.address = address;
        this.email = email;
        this.professional = professional;
        this.userCount = userCount;
        this.subscriptionEnd = subscriptionEnd;
        this.freeUpdatesEnd = freeUpdatesEnd;
        this.supportEnd = supportEnd;
        this.validUntil = validUntil;
        this.demoEnd = demoEnd;
    }

    // running without a licence
    @NotNull
    public static LicenseDetails unlicensed() {
        // All nulls and a count of 0 make isUnregistered true, isUnlimited true and isSubscription
        // false.
        return new LicenseDetails(null, null, null, false, 0, null, null, null, null, null);
    }

    public boolean isUnregistered() {
        // Only name and email count here, so a licence with an email but no name is still
        // registered.
        return name == null && email == null;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Override
    public boolean isProfessional() {
        return professional;
    }

    // 0: no user limit stated
    public int getUserCount() {
        return userCount;
    }

    public boolean isUnlimited() {
        // Any count of 0 or below means no limit; for example, the unlicensed count of 0 gives
        // true.
        return userCount <= 0;
    }

    public boolean isSubscription() {
        // A subscription is recognised only by having an end date set, whatever that date is.
        return subscriptionEnd != null;
    }

    @Nullable
    public Date getSubscriptionEnd() {
        return subscriptionEnd;
    }

    @Nullable
    public Date getFreeUpdatesEnd() {
        return freeUpdatesEnd;
    }

    // free updates without end date
    public boolean isLifeLong() {
        // Only Long.MAX_VALUE milliseconds marks the open-ended case; any other date, however far
        // off, gives false.
        return freeUpdatesEnd != null && freeUpdatesEnd.getTime() == Long.MAX_VALUE;
    }

    @Nullable
    public Date getSupportEnd() {
        return supportEnd;
    }

    @Nullable
    public Date getValidUntil() {
        return validUntil;
    }

    @Nullable
    public Date getDemoEnd() {
        return demoEnd;
    }
}
