/*
 * OkHttp interceptor that, unless NetworkUtils reports a direct connection, sends each request to
 * the host from HostProvider and keeps the rest of the URL.
 */
package app.plugin;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import network.HostProvider;
import network.NetworkUtils;

public final class HostRewriteInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request;
        if (NetworkUtils.isDirectConnection()) {
            request = chain.request();
        } else {
            // The host is read again for every request, so a change in HostProvider applies from
            // the next call on.
            HttpUrl newUrl = chain.request().url()
                    .newBuilder()
                    .host(HostProvider.INSTANCE.getHost())
                    .build();
            request = chain.request().newBuilder()
                    .url(newUrl)
                    .build();
        }
        return chain.proceed(request);
    }
}
