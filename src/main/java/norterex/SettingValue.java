package norterex;

import org.jetbrains.annotations.Nullable;

/** A value kept per repository under a {@link SettingKey}. */
public final class SettingValue {
    @Nullable
    private final Object value;

    public SettingValue(@Nullable Object value) {
        this.value = value;
    }

    @Nullable
    public Object getValue() {
        return value;
    }
}
