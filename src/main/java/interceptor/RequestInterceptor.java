package interceptor;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Gives each request its own id (header X-Request-Id), first in the chain so that every retry of
 * a call carries the same id and the logs and the server can match them.
 */
public final class RequestInterceptor implements Interceptor {
    public static final String REQUEST_ID = "X-Request-Id";

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header(REQUEST_ID, UUID.randomUUID().toString()).build());
    }
}
