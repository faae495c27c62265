package norterex;

import org.jetbrains.annotations.NotNull;

// a page that checks the value of its editors; throws when the value is not acceptable
public interface CheckingPage {
    void checkEditor(@NotNull CheckingEditor editor) throws VetoException;
}
