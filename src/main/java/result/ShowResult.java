package result;

/**
 * The answer to a show: code 1 when shown, else a failure code and message.
 */
public class ShowResult {
    private final int code;
    private final String msg;

    public ShowResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
