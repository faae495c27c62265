package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A rebase step that gives the commit just picked a new subject and body.
 */
public final class SetMessageExec extends ReplaceMessageExec {

    public SetMessageExec(@NotNull String subject, @Nullable String body) {
        super(MessageBuilder.build(subject, body));
    }
}
