package com.miratra.dvcs.transport.ssh;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norterex.HelperProcessMain;
import norterex.IpcClient;
import norterex.Logger;
import norterex.LoggerFactory;

/**
 * The SSH helper that git and hg start ({@code GIT_SSH}, {@code ui.ssh}): runs OpenSSH's {@code ssh} with the same
 * arguments and answers its password and passphrase prompts (as its {@code SSH_ASKPASS}) by asking the program.
 */
public final class SdSshMain extends HelperProcessMain {
    private static final String ASKPASS_MODE = "norterex_intern_askpass";

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = readPort();
        String sshId = String.valueOf(readId("norterex_intern_sshId"));
        initialize("norterex-ssh");
        Logger log = LoggerFactory.getLogger("ssh-main");
        if (System.getenv(ASKPASS_MODE) != null) {
            String prompt = args.length > 0 ? args[0] : "Password:";
            List<String> result = IpcClient.sendCommand(port, "get-ssh-secret", 1, new String[]{sshId, prompt});
            if (result.size() < 2 || !"ok".equals(result.get(0))) {
                log.info("Cancelled: " + prompt);
                System.exit(1);
            }
            System.out.println(result.get(1));
            System.exit(0);
        }

        List<String> command = new ArrayList<>();
        command.add("ssh");
        String user = System.getenv("norterex_intern_sshUser");
        if (user != null && !user.isEmpty() && !namesUser(args)) {
            command.add("-l");
            command.add(user);
        }
        command.addAll(Arrays.asList(args));
        log.info("Running " + command);
        ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
        String launcher = System.getenv("GIT_SSH"); // the launcher script that started this helper
        if (launcher != null) {
            builder.environment().put("SSH_ASKPASS", launcher);
            builder.environment().put("SSH_ASKPASS_REQUIRE", "force");
            builder.environment().put(ASKPASS_MODE, "1");
        }
        System.exit(builder.start().waitFor());
    }

    // whether the ssh arguments already give the user (-l user, or user@host)
    private static boolean namesUser(String[] args) {
        for (String arg : args) {
            if (arg.equals("-l") || (!arg.startsWith("-") && arg.contains("@"))) {
                return true;
            }
        }
        return false;
    }
}
