package norterex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The program's IPC server on 127.0.0.1 that its helper processes ({@link IpcClient}) ask, e.g. "get-http-credentials"
 * (ShHttpMain) and "invalidate-http-credentials"; each command is answered by the handler registered for it.
 * A stream command ("ssh-connect" of SdSshMain) gets the connection itself after its arguments.
 */
public final class IpcServer implements IpcHandler, AutoCloseable {
    private static final Logger log = LoggerFactory.getLogger("norterex.ipc");

    private final ServerSocketChannel socket;
    private final Map<String, Function<List<String>, List<String>>> handlers = new ConcurrentHashMap<>();
    private final Map<String, StreamHandler> streamHandlers = new ConcurrentHashMap<>();

    public IpcServer() throws IOException {
        socket = ServerSocketChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        Thread thread = new Thread(this::acceptAll, "IPC server");
        thread.setDaemon(true);
        thread.start();
    }

    /** A started server, for the start of the program (which cannot run its helpers without one). */
    @NotNull
    public static IpcServer open() {
        try {
            return new IpcServer();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public int getPort() {
        return socket.socket().getLocalPort();
    }

    /** Answers {@code command} with {@code handler}: its arguments in, the answer out. */
    public void register(@NotNull String command, @NotNull Function<List<String>, List<String>> handler) {
        handlers.put(command, handler);
    }

    /** Hands the connection of {@code command} to {@code handler}, which reads and writes it until it returns. */
    public void registerStream(@NotNull String command, @NotNull StreamHandler handler) {
        streamHandlers.put(command, handler);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void acceptAll() {
        while (socket.isOpen()) {
            try {
                SocketChannel client = socket.accept();
                Thread thread = new Thread(() -> serve(client), "IPC request");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException ex) {
                if (socket.isOpen()) {
                    log.warn("IPC server: " + ex);
                }
            }
        }
    }

    private void serve(SocketChannel client) {
        try (SocketChannel s = client) {
            InputStream input = Channels.newInputStream(s);
            DataInputStream in = new DataInputStream(input);
            String command = in.readUTF();
            boolean reply = in.readInt() != 0;
            int count = in.readInt();
            List<String> args = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                args.add(in.readUTF());
            }
            StreamHandler streamHandler = streamHandlers.get(command);
            if (streamHandler != null) {
                streamHandler.serve(args, input, s);
                return;
            }
            Function<List<String>, List<String>> handler = handlers.get(command);
            List<String> answer = handler != null ? handler.apply(args) : List.of("unknown-command");
            if (handler == null) {
                log.warn("IPC server: unknown command '" + command + "'");
            }
            if (reply) {
                DataOutputStream out = new DataOutputStream(Channels.newOutputStream(s));
                out.writeInt(answer.size());
                for (String value : answer) {
                    out.writeUTF(value);
                }
                out.flush();
            }
        } catch (IOException ex) {
            log.warn("IPC request failed: " + ex);
        }
    }

    public interface StreamHandler {
        void serve(@NotNull List<String> args, @NotNull InputStream in, @NotNull SocketChannel channel) throws IOException;
    }
}
