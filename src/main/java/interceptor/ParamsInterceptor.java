package interceptor;

import java.io.IOException;
import java.util.Map;

import app.net.SignatureInterceptor;
import http.CommonParams;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common parameters to the request's query; a common value replaces the URL's own. The
 * requests that SignatureInterceptor rewrites are left to it, which puts them into request_data.
 */
public final class ParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (SignatureInterceptor.rewrites(request)) {
            return chain.proceed(request);
        }
        HttpUrl.Builder url = request.url().newBuilder();
        for (Map.Entry<String, String> it : CommonParams.getParams().entrySet()) {
            url.setQueryParameter(it.getKey(), it.getValue());
        }
        return chain.proceed(request.newBuilder().url(url.build()).build());
    }
}
