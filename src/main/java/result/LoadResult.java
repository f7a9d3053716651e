package result;

/**
 * The answer to a load: code 1 with the loaded ad, or a failure code and message.
 */
public class LoadResult {
    private final int code;
    private final String msg;
    private final LoadedAd ad;

    public LoadResult(int code, String msg) {
        this(code, msg, null);
    }

    public LoadResult(int code, String msg, LoadedAd ad) {
        this.code = code;
        this.msg = msg;
        this.ad = ad;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoadedAd getAd() {
        return ad;
    }
}
