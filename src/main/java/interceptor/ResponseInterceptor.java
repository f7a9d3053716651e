package interceptor;

import java.io.IOException;

import log.Logger;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports each reply the server refuses (not 2xx) with its request id, in every build; the
 * response itself passes on unchanged.
 */
public final class ResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!response.isSuccessful()) {
            Logger.warn("HttpResponse", response.code() + " " + request.url() + " id "
                    + request.header(RequestInterceptor.REQUEST_ID));
        }
        return response;
    }
}
