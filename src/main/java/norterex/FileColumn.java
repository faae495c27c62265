package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A column of the Git Files tables showing one text per file ({@link GitFileChange}). */
class FileColumn extends RowTextColumn {
    private final String name;
    private final Function<GitFileChange, String> text;

    FileColumn(@NotNull String name, @NotNull Function<GitFileChange, String> text) {
        this.name = name;
        this.text = text;
    }

    /** The state as the tables show it: lower case, "" for none. */
    @NotNull
    static String stateName(@Nullable Enum<?> state) {
        return state == null ? "" : state.name().toLowerCase().replace('_', ' ');
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    @Nullable
    protected String textOf(@NotNull TableRow row) {
        return text.apply((GitFileChange)row);
    }
}
