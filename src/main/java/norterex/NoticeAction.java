package norterex;

import org.jetbrains.annotations.NotNull;

/** The button a notice offers (e.g. to fix what it reports). */
public interface NoticeAction {
    @NotNull
    String getLabel();

    void run();
}
