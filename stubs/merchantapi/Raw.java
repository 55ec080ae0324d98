// Stand-in for the merchant API server: a non-envelope answer (image, update file).
package merchantapi;

public final class Raw {
    public final String contentType;
    public final byte[] body;

    public Raw(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }
}
