// Stand-in for the merchant API server: a refused call (envelope returncode != 0).
package merchantapi;

public final class Refused extends Exception {
    private static final long serialVersionUID = 1L;

    public final int code;
    public final Object data;

    /** code 1, no data */
    public Refused(String message) {
        this(1, message, null);
    }

    public Refused(int code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
