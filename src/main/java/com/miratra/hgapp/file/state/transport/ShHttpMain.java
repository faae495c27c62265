/*
 * Helper process entry point. It takes the IPC port from readPort and the channel id stored under
 * norterex_intern_httpId, which HttpInjector.addEnvironment sets, then serves one request. "get
 * URL" asks the parent for credentials and prints the second and third reply elements on separate
 * lines; "fail URL" sends an invalidation. Exit codes are 0 for success, 1 for too few arguments,
 * a cancelled or unexpected reply, and 2 for an unknown command or any exception.
 */
package com.miratra.hgapp.file.state.transport;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import norterex.HelperProcessMain;
import norterex.IpcClient;
import norterex.Logger;
import norterex.LoggerFactory;

/**
 * Helper process that answers the HTTP credential requests of the Mercurial extension.
 */
public final class ShHttpMain extends HelperProcessMain {

    public static void main(String[] args) throws IOException {
        int port = readPort();
        long httpId = readId("norterex_intern_httpId");
        initialize("norterex-http-hg");
        Logger log = LoggerFactory.getLogger("http-main");
        log.info("Asking for credentials for " + httpId + " (args=" + Arrays.asList(args) + ")");
        if (args.length < 2) {
            System.exit(1);
            return;
        }
        String command = args[0];
        String url = args[1];
        int queryIndex = url.indexOf("?");
        if (queryIndex >= 0) {
            // Strip the query part of the URL.
            url = url.substring(0, queryIndex);
        }
        try {
            if ("get".equals(command)) {
                // Sends the channel id, "true", the URL and an empty string. The first reply
                // element is a status tag, either "cancelled" or "ok"; any other tag fails.
                List result = IpcClient.sendCommand(port, "get-http-credentials", 1,
                    new String[]{String.valueOf(httpId), "true", url, ""}
                );
                String tag = (String) result.get(0);
                if ("cancelled".equals(tag)) {
                    log.warn("Cancelled");
                    System.exit(1);
                    return;
                }
                if (!"ok".equals(tag)) {
                    log.error("Unexpected result: " + result);
                    System.exit(1);
                    return;
                }
                System.out.println((String) result.get(1));
                System.out.println((String) result.get(2));
                // System.exit does not return, so the catch below sees only exceptions thrown
                // before this point.
                System.exit(0);
            } else if ("fail".equals(command)) {
                // Only the URL is sent, not the channel id, and no reply content is inspected.
                IpcClient.sendCommand(port, "invalidate-http-credentials", 0,
                    new String[]{url});
                System.exit(0);
            } else {
                log.error("Unknown command '" + command + "'.");
                System.exit(2);
            }
        } catch (Exception e) {
            log.exception(e);
            System.exit(2);
        }
    }

}
