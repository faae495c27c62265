/*
 * Connect and read timeouts in milliseconds, applied to connections by HttpConnections.
 */
package norterex;

public final class HttpTimeouts {
    final int connectTimeout;
    final int readTimeout;

    public HttpTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
}
