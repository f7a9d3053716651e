/*
 * An OkHttp interceptor that rewrites POST requests whose body is not a FormBody. It moves every
 * non-empty query parameter, plus the non-empty common parameters, into one encoded and encrypted
 * request_data query parameter. Form-encoded POSTs and all other methods are forwarded unchanged.
 * The Companion carries no state.
 */
package app.net;

import serializer.QueryEncoder;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import crypto.RequestCrypto;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import http.CommonParams;

public final class SignatureInterceptor implements Interceptor {
    private static final String REQUEST_DATA = "request_data";
    private static final String QUERY_ANM = "anm";

    /** The requests that this interceptor rewrites: POSTs whose body is not a FormBody. */
    public static boolean rewrites(Request request) {
        return "POST".equals(request.method()) && !(request.body() instanceof FormBody);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A FormBody POST, such as one built from @FormUrlEncoded fields, keeps its URL exactly as
        // it is.
        if (rewrites(request)) {
            Map<String, String> commonParams = CommonParams.getParams();
            // LinkedHashMap keeps insertion order, so URL parameters come first and common
            // parameters after. A common parameter with the same key overwrites the URL value but
            // stays at the URL's position.
            Map<String, String> queryParams = new LinkedHashMap<>();
            HttpUrl httpUrl = request.url();
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (String name : httpUrl.queryParameterNames()) {
                // Null or empty query values stay on the URL in plain text, and only non-empty
                // ones are moved. For a repeated name, queryParameter returns the first value and
                // removeAllQueryParameters drops all of them. So ?a=1&a=2 keeps only a=1 inside
                // request_data.
                boolean isEmpty = httpUrl.queryParameter(name) == null || Objects.requireNonNull(httpUrl.queryParameter(name)).length() == 0;
                if (!isEmpty) {
                    queryParams.put(name, httpUrl.queryParameter(name));
                    builder.removeAllQueryParameters(name);
                }
            }
            for (Map.Entry<String, String> it : commonParams.entrySet()) {
                boolean isEmpty = it.getKey() == null || it.getKey().length() == 0 || it.getValue() == null || it.getValue().length() == 0;
                if (!isEmpty) {
                    queryParams.put(it.getKey(), it.getValue());
                }
            }
            // request_data is appended after any plain parameters that remain on the URL.
            builder.addQueryParameter(REQUEST_DATA, RequestCrypto.encrypt(signParams(queryParams)));
            // A non-empty anm is also sent as a plain query parameter, in addition to its copy
            // inside request_data.
            if(commonParams.containsKey(QUERY_ANM) && commonParams.get(QUERY_ANM)!=null && !commonParams.get(QUERY_ANM)
                    .isEmpty()){
                builder.addQueryParameter(QUERY_ANM, commonParams.get(QUERY_ANM));
            }
            HttpUrl httpUrlFixed = builder.build();
            return chain.proceed(request.newBuilder().url(httpUrlFixed).build());
        } else {
            return chain.proceed(request);
        }
    }


    public static final Companion companion = new Companion(null);

    /**
     * The encoded string returned here is exactly what gets passed to RequestCrypto.encrypt.
     */
    public final String signParams(Map<String, String> map) {
        return QueryEncoder.encode(map);
    }


    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
