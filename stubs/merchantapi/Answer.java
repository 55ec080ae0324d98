// Stand-in for the merchant API server: a success whose message is not "成功".
package merchantapi;

public final class Answer {
    public final Object data;
    public final String message;

    public Answer(Object data, String message) {
        this.data = data;
        this.message = message;
    }
}
