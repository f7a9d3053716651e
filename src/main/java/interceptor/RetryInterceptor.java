package interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Tries a call that fails in transport again, up to MAX_RETRIES more times; replies pass as they are. */
public final class RetryInterceptor implements Interceptor {
    private static final int MAX_RETRIES = 2;

    @Override
    public Response intercept(Chain chain) throws IOException {
        for (int retry = 0; ; retry++) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                if (retry == MAX_RETRIES) {
                    throw e;
                }
            }
        }
    }
}
