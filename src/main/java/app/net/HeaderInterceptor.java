/*
 * Fills in default Accept and Accept-Language headers on each outgoing OkHttp request, then passes
 * the request on down the chain.
 */
package app.net;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Adds the headers every request carries, unless the caller gave them already. */
public final class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (request.header("Accept") == null) {
            builder.header("Accept", "application/json");
        }
        if (request.header("Accept-Language") == null) {
            // The locale is read for each request, so a locale change applies from the next call.
            // For example, a device set to French for Canada sends "fr-CA".
            builder.header("Accept-Language", Locale.getDefault().toLanguageTag());
        }
        return chain.proceed(builder.build());
    }
}
