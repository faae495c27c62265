package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** An hg command line: the command, its arguments, and the parsing of its output. */
public final class CommandBuilder {

    /** Reads a command's output into a result. */
    public interface Parser<T> {
        T parse(@NotNull LineReader reader) throws IOException;
    }

    /** Reads a command's output. */
    public interface Handler {
        void handle(@NotNull LineReader reader) throws IOException;
    }

    private final CommandRunner runner;
    private final List<String> args = new ArrayList<>();
    private String name;

    public CommandBuilder(@NotNull String command, @NotNull CommandRunner runner) {
        this.runner = runner;
        this.name = command;
        args.add(command);
    }

    /** The name the command is reported under. */
    public void setName(@NotNull String name) {
        this.name = name;
    }

    public void addArgument(@NotNull String argument) {
        args.add(argument);
    }

    public void addOption(@NotNull String option, @NotNull String value) {
        args.add(option);
        args.add(value);
    }

    /** Runs the command and parses its output; a failure is thrown as {@link CommitNetException}. */
    public <T> T parse(@NotNull Parser<T> parser) {
        String output;
        try {
            output = runner.run(args, name);
        } catch (GitException2 ex) {
            throw new CommitNetException(ex);
        }
        try {
            return parser.parse(new LineReader(output));
        } catch (IOException ex) {
            throw new CommitNetException(new GitException2("Unexpected output of hg " + name + ": " + ex.getMessage(), ex));
        }
    }

    public void parse(@NotNull Handler handler) {
        parse((Parser<Void>)reader -> {
            handler.handle(reader);
            return null;
        });
    }
}
