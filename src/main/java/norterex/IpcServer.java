package norterex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The program's IPC server on 127.0.0.1 that its helper processes ({@link IpcClient}) ask, e.g. "get-http-credentials"
 * (ShHttpMain) and "invalidate-http-credentials"; each command is answered by the handler registered for it.
 */
public final class IpcServer implements IpcHandler, AutoCloseable {
    private static final Logger log = LoggerFactory.getLogger("norterex.ipc");

    private final ServerSocket socket;
    private final Map<String, Function<List<String>, List<String>>> handlers = new ConcurrentHashMap<>();

    public IpcServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptAll, "IPC server");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public int getPort() {
        return socket.getLocalPort();
    }

    /** Answers {@code command} with {@code handler}: its arguments in, the answer out. */
    public void register(@NotNull String command, @NotNull Function<List<String>, List<String>> handler) {
        handlers.put(command, handler);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void acceptAll() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread thread = new Thread(() -> serve(client), "IPC request");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException ex) {
                if (!socket.isClosed()) {
                    log.warn("IPC server: " + ex);
                }
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            String command = in.readUTF();
            boolean reply = in.readInt() != 0;
            int count = in.readInt();
            List<String> args = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                args.add(in.readUTF());
            }
            Function<List<String>, List<String>> handler = handlers.get(command);
            List<String> answer = handler != null ? handler.apply(args) : List.of("unknown-command");
            if (handler == null) {
                log.warn("IPC server: unknown command '" + command + "'");
            }
            if (reply) {
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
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
}
