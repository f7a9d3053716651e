/*
 * Decides how many times a failed load is retried, how long to wait between tries, and how long to
 * blacklist a source, based on the exception type, the HTTP status and the error count.
 */
package app.media;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.Loader;

import java.io.FileNotFoundException;
import java.io.IOException;

import loading.RetryPolicy;

public class RetryErrorPolicy implements RetryPolicy {
    public final int minimumLoadableRetryCount;

    public RetryErrorPolicy() {
        this(-1);
    }

    public RetryErrorPolicy(int minimumLoadableRetryCount) {
        this.minimumLoadableRetryCount = minimumLoadableRetryCount;
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        int retryCount = this.minimumLoadableRetryCount;
        // -1 means no count was configured, which is what the no-argument constructor sets; in
        // that case data type 7 gets 6 retries and every other type gets 5.
        if (retryCount == -1) {
            return dataType == 7 ? 6 : 5;
        }
        return retryCount;
    }

    @Override
    public long getRetryDelayMs(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        // Parser, file-not-found and unexpected-loader errors return Long.MIN_VALUE + 1 instead of
        // a delay. Other errors wait one second per earlier error, capped at five seconds:
        // errorCount 1 gives 0 ms, 3 gives 2000 ms and 9 gives 5000 ms.
        return (((exception instanceof ParserException) || (exception instanceof FileNotFoundException)) || (exception instanceof Loader.UnexpectedLoaderException)) ? -9223372036854775807L : Math.min((errorCount - 1) * 1000, 5000);
    }

    @Override
    public long getBlacklistDurationMs(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        int responseCode;
        // Only HTTP 404, 410 and 416 responses get a 60-second blacklist, and responseCode is read
        // only after the instanceof check passes; everything else returns Long.MIN_VALUE + 1.
        return ((exception instanceof HttpDataSource.InvalidResponseCodeException) && ((responseCode = ((HttpDataSource.InvalidResponseCodeException) exception).responseCode) == 404 || responseCode == 410 || responseCode == 416)) ? 60000L : -9223372036854775807L;
    }
}
