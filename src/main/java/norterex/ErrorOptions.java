package norterex;

// how an error page shows its detail text and whether it offers Cancel besides Close
public final class ErrorOptions {

    final boolean monospaceDetail;
    final boolean wrapDetail;
    final boolean offerCancel;

    public ErrorOptions(boolean monospaceDetail, boolean wrapDetail, boolean offerCancel) {
        this.monospaceDetail = monospaceDetail;
        this.wrapDetail = wrapDetail;
        this.offerCancel = offerCancel;
    }
}
