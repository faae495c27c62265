package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A failure of a hosting service with a title and an explanation for the user.
 */
public final class ServiceException extends IOException {
    private final String title;

    public ServiceException(@NotNull String title, @NotNull String message) {
        super(message);
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return this.title;
    }
}
