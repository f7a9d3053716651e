/*
 * Logs each call twice at debug level: once before it proceeds, with the method, URL and headers,
 * and once after, with the code, elapsed time and body.
 */
package interceptor;

import java.io.IOException;

import log.Logger;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each request and its response (code, time and body) through log.Logger. */
public final class LogInterceptor implements Interceptor {
    private static final String TAG = "HttpLog";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logger.debug(TAG, "--> " + request.method() + " " + request.url() + "\n" + request.headers());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Nanoseconds are truncated to whole milliseconds, e.g. 2,499,999 ns logs as 2 ms.
        long tookMs = (System.nanoTime() - start) / 1_000_000;
        // peekBody reads a copy, so the returned response's body is still unread; Long.MAX_VALUE
        // sets no size cap.
        Logger.debug(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + " ms)\n"
                + response.peekBody(Long.MAX_VALUE).string());
        return response;
    }
}
