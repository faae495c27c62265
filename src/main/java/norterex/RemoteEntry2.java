/*
 * Pairs a URL entry with the set of branch names whose refs belong to it, and derives from it the
 * texts and the key used to show and identify a remote. For an SvnUrlEntry, the constructor also
 * reads the configured location once. That location feeds getKey and the location comparison in
 * RemoteEntries. Both the URL entry and the set are held as given.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Resolved remote reference. */
public final class RemoteEntry2 implements BranchHandle {
    /** {@code UrlEntry} on which this instance is based */
    private final UrlEntry urlEntry;

    /** Nullable. */
    private final SvnLocation resolvedRemote;

    /** {@code Set<BranchName>}. */
    private final Set refs;

    public RemoteEntry2(@NotNull UrlEntry urlEntry, @NotNull Set refs) {
        if (urlEntry == null){
            $$$reportNull$$$0(0);
        }

        if (refs == null){
            $$$reportNull$$$0(1);
        }

        // Read only for an SvnUrlEntry; any other kind of URL entry leaves this null.
        this.resolvedRemote = (urlEntry instanceof SvnUrlEntry) ? urlEntry.getConfig().getLocation() : null;
        this.urlEntry = urlEntry;
        // Not copied, so changes to the caller's set show through getRefs.
        this.refs = refs;
    }

    @Override
    public String toString() {
        return "[urlEntry=" + this.urlEntry + "]";
    }

    @Override
    @NotNull
    public String getUrl() {
        // Gives the same value as getName, the URL entry's name.
        String url = ((UrlEntry) Check.notNull(this.urlEntry)).getName();
        if (url == null){
            $$$reportNull$$$0(2);
        }

        return url;
    }

    public RemoteName getKey() {
        // Keyed by the resolved location's text when there is one and by the URL entry's name
        // otherwise, so entries whose locations print the same share a key.
        return new RemoteName((this.resolvedRemote != null) ? this.resolvedRemote.toString() : this.urlEntry.getName());
    }

    public String getDisplayName() {
        // For example, the name "origin" with the description "host/repo" gives "origin
        // (host/repo)".
        return this.getName() + " (" + this.getDescription() + ")";
    }

    @NotNull
    public UrlEntry getUrlEntry() {
        UrlEntry entry = this.urlEntry;
        if (entry == null){
            $$$reportNull$$$0(3);
        }

        return entry;
    }

    /** @return {@code Set<BranchName>} */
    @NotNull
    public Set getRefs() {
        // A read-only view of the set passed to the constructor.
        Set set = Collections.unmodifiableSet(this.refs);
        if (set == null){
            $$$reportNull$$$0(4);
        }

        return set;
    }

    @NotNull
    public String getName() {
        String name = this.urlEntry.getName();
        if (name == null){
            $$$reportNull$$$0(5);
        }

        return name;
    }

    @NotNull
    public String getDescription() {
        String description = this.urlEntry.getAddress().toDisplayString(false);
        if (description == null){
            $$$reportNull$$$0(6);
        }

        return description;
    }

    @Nullable
    public SvnLocation getResolvedRemote() {
        return this.resolvedRemote;
    }

    public boolean isPlain() {
        return this.urlEntry instanceof RefInfo;
    }

    /**
     * Uses the same test as the one that sets resolvedRemote, so this is true exactly when
     * getResolvedRemote can be non-null.
     */
    public boolean isRemote() {
        return this.urlEntry instanceof SvnUrlEntry;
    }

    /**
     * Always throws. Codes 2 to 6 mean a getter returned null and raise IllegalStateException.
     * Codes 0 and 1 report a null urlEntry or refs argument by its position.
     */
    private static void $$$reportNull$$$0(int n) {
        String str;
        switch (n) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                str = "@NotNull method must not return null";
                break;
            default:
                str = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] objects;
        switch (n) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                objects = new Object[0];
                break;
            default:
                objects = new Object[1];
        }

        switch (n) {
            case 1:
                objects[0] = "1";
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            default:
                objects[0] = "0";
        }

        String str1 = String.format(str, objects);
        RuntimeException exception;
        switch (n) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                exception = new IllegalStateException(str1);
                break;
            default:
                exception = new IllegalArgumentException(str1);
        }

        throw exception;
    }
}
