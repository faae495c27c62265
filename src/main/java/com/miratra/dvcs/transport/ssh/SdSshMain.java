package com.miratra.dvcs.transport.ssh;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import norterex.HelperProcessMain;
import norterex.IpcClient;
import norterex.Logger;
import norterex.LoggerFactory;

/**
 * The SSH helper that git and hg start ({@code GIT_SSH}, {@code ui.ssh}) with OpenSSH's arguments
 * ({@code [-p port] [-l user] [-o option] [user@]host command}): it asks the program over the IPC ("ssh-connect") to run
 * the command through {@link SshTransport}, sends its stdin there and writes the frames it gets back to stdout and
 * stderr ({@code 'o'|'e'}, length, bytes) until the exit code ({@code '='}, int), with which it exits.
 */
public final class SdSshMain extends HelperProcessMain {

    public static void main(String[] args) throws IOException {
        if (Arrays.asList(args).contains("-G")) {
            System.exit(0); // git's probe for an OpenSSH-like client, which then passes -p for a port
        }
        int ipcPort = readPort();
        String sshId = String.valueOf(readId("norterex_intern_sshId"));
        initialize("norterex-ssh");
        Logger log = LoggerFactory.getLogger("ssh-main");

        String user = System.getenv("norterex_intern_sshUser");
        String port = "-1";
        int i = 0;
        for (; i < args.length - 1 && args[i].startsWith("-"); i++) {
            if (args[i].equals("-p") || args[i].equals("-P")) {
                port = args[++i];
            } else if (args[i].equals("-l")) {
                user = args[++i];
            } else if (args[i].length() == 2 && "BbcDEeFIiJLmOoQRSWw".indexOf(args[i].charAt(1)) >= 0) {
                i++; // an option with a value the transport does not take, e.g. -o SendEnv=GIT_PROTOCOL
            }
        }
        if (args.length - i < 2) {
            System.err.println("usage: smartssh [-p port] [-l user] [user@]host command");
            System.exit(255);
        }
        String host = args[i];
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            user = host.substring(0, at);
            host = host.substring(at + 1);
        }
        String command = String.join(" ", Arrays.asList(args).subList(i + 1, args.length));
        log.info("Connecting to " + host + ":" + port + " for " + command);

        try (Socket socket = IpcClient.open(ipcPort, "ssh-connect", new String[]{sshId, host, port, user != null ? user : "", command})) {
            Thread input = new Thread(() -> {
                try {
                    System.in.transferTo(socket.getOutputStream());
                    socket.shutdownOutput();
                } catch (IOException ex) {
                    log.info("stdin: " + ex);
                }
            }, "ssh-stdin");
            input.setDaemon(true);
            input.start();

            OutputStream stdout = new FileOutputStream(FileDescriptor.out);
            OutputStream stderr = new FileOutputStream(FileDescriptor.err);
            DataInputStream frames = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                char kind = frames.readChar();
                if (kind == '=') {
                    int exitCode = frames.readInt();
                    log.info("exit code " + exitCode);
                    System.exit(exitCode);
                }
                byte[] bytes = new byte[frames.readUnsignedShort()];
                frames.readFully(bytes);
                OutputStream target = kind == 'e' ? stderr : stdout;
                target.write(bytes);
                target.flush();
            }
        } catch (EOFException ex) {
            System.err.println("ssh: the connection to the program ended without an exit code");
            System.exit(255);
        }
    }
}
