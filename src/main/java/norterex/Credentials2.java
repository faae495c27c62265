/*
 * Holds one commit identity with its timestamp and time zone, compared by value.
 */
package norterex;

import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A person of a commit (author or committer): name, e-mail and the time, with its time zone, of the commit.
 */
public final class Credentials2 {

    @Nullable
    private final String name;
    @Nullable
    private final String email;
    @NotNull
    private final Date date;
    @NotNull
    private final TimeZone timeZone;

    public Credentials2(@Nullable String name, @Nullable String email, @NotNull Date date, @NotNull TimeZone timeZone) {
        this.name = name;
        this.email = email;
        this.date = date;
        this.timeZone = timeZone;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @NotNull
    public Date getDate() {
        return date;
    }

    @NotNull
    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Credentials2)) {
            return false;
        }
        Credentials2 other = (Credentials2) o;
        // Zones count as equal when their raw offsets match, so two zone IDs with the same
        // standard offset are equal even if their daylight saving rules differ.
        return Objects.equals(name, other.name) && Objects.equals(email, other.email)
               && date.equals(other.date) && timeZone.getRawOffset() == other.timeZone.getRawOffset();
    }

    @Override
    public int hashCode() {
        // The zone is left out of the hash, which keeps hashCode consistent with equals, since
        // equal objects always share name, email and date.
        return Objects.hash(name, email, date);
    }

    @Override
    public String toString() {
        // A null name or email is printed as the text null.
        return name + " <" + email + ">";
    }
}
