package norterex;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the output view's nodes: a command (named, red when it failed, bold while unseen) and its lines (red for errors)
final class OutputLabelProvider implements TreeTable.LabelProvider {

    private static final Pattern URL = Pattern.compile("https?://\\S+");

    @Override
    @NotNull
    public String getText(@NotNull Object node) {
        if (node instanceof CommandOutput) {
            return ((CommandOutput)node).getName();
        }
        return node instanceof CommandOutput.Line ? ((CommandOutput.Line)node).getText() : node.toString();
    }

    @Override
    @Nullable
    public List getChildren(@NotNull Object node) {
        if (node instanceof CommandOutputList) {
            return ((CommandOutputList)node).getOutputs();
        }
        return node instanceof CommandOutput ? ((CommandOutput)node).getLines() : null;
    }

    @Override
    public boolean isError(@NotNull Object node) {
        if (node instanceof CommandOutput) {
            return ((CommandOutput)node).isFailed();
        }
        return node instanceof CommandOutput.Line && ((CommandOutput.Line)node).isError();
    }

    @Override
    public boolean isEmphasized(@NotNull Object node) {
        return node instanceof CommandOutput && ((CommandOutput)node).isUnseen();
    }

    // a command's link shows its details; a line links to the first web address in it (as git prints for pull requests)
    @Override
    @Nullable
    public String getLink(@NotNull Object node) {
        if (node instanceof CommandOutput) {
            return ((CommandOutput)node).getName();
        }
        if (node instanceof CommandOutput.Line) {
            Matcher matcher = URL.matcher(((CommandOutput.Line)node).getText());
            return matcher.find() ? matcher.group() : null;
        }
        return null;
    }
}
