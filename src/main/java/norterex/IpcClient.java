package norterex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The helper processes' side of the program's IPC on 127.0.0.1: a request is the command, a reply flag (1 = answer
 * expected) and the arguments; an answer is a list of strings. Strings go as {@link DataOutputStream#writeUTF}, counts as ints.
 */
public final class IpcClient {

    private IpcClient() {
    }

    /** Opens a connection for the stream command {@code command}: the program reads and writes it after the arguments. */
    @NotNull
    public static Socket open(int port, @NotNull String command, @NotNull String[] args) throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
        writeRequest(new DataOutputStream(socket.getOutputStream()), command, 0, args);
        return socket;
    }

    /** Sends {@code command} with {@code args}; returns the answer, or an empty list when {@code reply} is 0. */
    @NotNull
    public static List<String> sendCommand(int port, @NotNull String command, int reply, @NotNull String[] args)
            throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            writeRequest(new DataOutputStream(socket.getOutputStream()), command, reply, args);

            List<String> result = new ArrayList<>();
            if (reply != 0) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    result.add(in.readUTF());
                }
            }
            return result;
        }
    }

    private static void writeRequest(DataOutputStream out, String command, int reply, String[] args) throws IOException {
        out.writeUTF(command);
        out.writeInt(reply);
        out.writeInt(args.length);
        for (String arg : args) {
            out.writeUTF(arg);
        }
        out.flush();
    }
}
