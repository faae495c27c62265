// Stands in for the svngitkit translation config: options, authors mapping and the commit-message encoding.
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SvnConfig {
    private final SvnOptions options;
    private final AuthorsMapping authors;
    private final String encoding;

    public SvnConfig(@NotNull SvnOptions options, @NotNull AuthorsMapping authors) {
        this(options, authors, "UTF-8");
    }

    public SvnConfig(@NotNull SvnOptions options, @NotNull AuthorsMapping authors, @NotNull String encoding) {
        this.options = options;
        this.authors = authors;
        this.encoding = encoding;
    }

    @NotNull
    public SvnOptions getOptions() {
        return options;
    }

    @NotNull
    public AuthorsMapping getAuthors() {
        return authors;
    }

    @NotNull
    public String getEncoding() {
        return encoding;
    }
}
