/*
 * VcsException that keeps a numeric code with its message.
 */
package norterex;

public class ErrorCodeException extends VcsException{
    private final int code;

    public ErrorCodeException(int code, String message) {
        super(message);

        this.code = code;

    }


}
