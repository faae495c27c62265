package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileStateItem implements StateItem {
    final String stateName;
    private final BranchName revision;
    private final BranchName otherRevision;
    private final boolean current;
    @Nullable
    private final StateSource source;

    public FileStateItem(@NotNull String stateName, @NotNull BranchName revision, @Nullable BranchName otherRevision, boolean current, @Nullable StateSource source) {
        if (stateName == null) {
            failNull(0);
        }

        if (revision == null) {
            failNull(1);
        }

        this.stateName = stateName;
        this.revision = revision;
        this.otherRevision = otherRevision;
        this.current = current;
        this.source = source;
    }

    @Override
    public boolean isPlaceholder() {
        return false;
    }

    @Override
    public boolean isTemporary() {
        return false;
    }

    @Override
    @Nullable
    public StateSource getSource() {
        return this.source;
    }

    @Override
    public boolean isCurrent() {
        return this.current;
    }

    @Override
    @NotNull
    public String getName() {
        String name = this.stateName;
        if (name == null) {
            failNull(2);
        }

        return name;
    }

    @Override
    @NotNull
    public String getKey() {
        String key = "\u0000" + this.stateName;
        if (key == null) {
            failNull(3);
        }

        return key;
    }

    @Override
    public void describe(@NotNull DescriptionBuilder builder) {
        if (builder == null) {
            failNull(4);
        }

        builder.append("This is the state of the file as present in ");
        builder.appendEmphasized(this.revision.getName());
        if (this.otherRevision != null) {
            builder.append("...");
            builder.appendEmphasized(this.otherRevision.getName());
        }

        builder.append(".");
        builder.appendLineBreaks(2);
        builder.append("The " + ConfigInfo.getFeatureName() + " can be configured by " + ConfigInfo.getConfigurationPath());
    }

    // The index identifies the null parameter or the method that returned null.
    private static void failNull(int index) {
        String format;
        switch (index) {
            case 2:
            case 3:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        int count;
        switch (index) {
            case 2:
            case 3:
                count = 0;
                break;
            default:
                count = 1;
                break;
        }

        Object[] args = new Object[count];
        switch (index) {
            case 1:
                args[0] = "1";
                break;
            case 2:
            case 3:
                break;
            default:
                args[0] = "0";
                break;
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            case 2:
            case 3:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
                break;
        }

        throw exception;
    }
}
