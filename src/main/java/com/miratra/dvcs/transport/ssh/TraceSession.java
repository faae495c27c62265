/*
 * When the ssh.trace setting is on, logs the bytes that pass through SSH session streams as hex
 * dumps at debug level. start numbers each session from a shared counter and logs its start; log
 * creates a named Channel whose record dumps a byte range; close logs the finish. With tracing
 * off, these calls do no logging, and only the numbering still happens.
 */
package com.miratra.dvcs.transport.ssh;

import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

import norterex.Logger;
import norterex.LoggerFactory;
import norterex.Settings;

// with -Dssh.trace=true, the bytes of an SSH session's streams are logged as hex dumps
public final class TraceSession implements AutoCloseable {

    private static final Logger LOG = LoggerFactory.getLogger(TraceSession.class.getName());
    /**
     * Read once when the class loads, so changing the setting afterwards has no effect.
     */
    private static final boolean ENABLED = Settings.getBoolean("ssh.trace", false);
    private static final AtomicLong COUNTER = new AtomicLong();
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    // one traced stream of the session
    public final class Channel {
        private final String name;

        Channel(@NotNull String name) {
            this.name = name;
        }

        public void record(@NotNull byte[] bytes, int offset, int length) {
            // Empty or negative ranges log nothing.
            if (!ENABLED || length <= 0) {
                return;
            }
            StringBuilder dump = new StringBuilder();
            for (int i = offset; i < offset + length; i++) {
                // Each byte becomes two lowercase hex digits; the masks discard sign extension, so
                // byte -1 gives "ff".
                dump.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
            }
            LOG.debug("ssh-" + id + " " + name + " " + length + ": " + dump);
        }
    }

    private final long id;

    private TraceSession(long id) {
        this.id = id;
    }

    @NotNull
    public static TraceSession start() {
        // incrementAndGet makes the first session number 1.
        TraceSession session = new TraceSession(COUNTER.incrementAndGet());
        if (ENABLED) {
            LOG.debug("ssh-" + session.id + " started");
        }
        return session;
    }

    @NotNull
    public Channel log(@NotNull String name) {
        return new Channel(name);
    }

    @Override
    public void close() {
        if (ENABLED) {
            LOG.debug("ssh-" + id + " finished");
        }
    }
}
