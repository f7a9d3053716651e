/*
 * Serves Flutter's HTTP requests through one OkHttp client, built once in the constructor with a
 * fixed interceptor chain, 60-second timeouts, a network-monitor event listener and, when
 * configured, custom TLS handling. GET and raw-body POST append params to the URL query, while
 * form POST sends them as form fields. All three enqueue asynchronously and route to notifyError
 * on transport failure or to handleResponse otherwise. handleResponse decodes the JSON envelope's
 * status, msg and data fields into an HttpResponse, so the Flutter callback normally receives
 * success carrying a status enum. setParams and commonParams touch global parameter state held in
 * CommonParams.
 */
package app.plugin

import app.net.HeaderInterceptor
import app.net.SignatureInterceptor
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.dravovio.nw.utils.CustomHostnameVerifier
import config.AppConfig
import http.CommonParams
import interceptor.DebugInterceptor
import interceptor.LogInterceptor
import interceptor.ParamsInterceptor
import interceptor.RequestInterceptor
import interceptor.ResponseInterceptor
import interceptor.RetryInterceptor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import json.JsonConverter
import log.Logger
import monitor.NetworkMonitor
import pigeon.HttpClientApiRegistrar
import pigeon.HttpClientMessages
import pigeon.HttpClientMessages.HttpClientApi
import pigeon.HttpClientMessages.HttpResponse
import pigeon.HttpClientMessages.ResponseStatus
import serializer.QueryEncoder
import ssl.SslHelper
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class HttpClientPlugin : HttpClientApi, FlutterPlugin {
    /**
     * A single client is shared by every request, so its connection pool and interceptor chain are
     * reused.
     */
    val client: OkHttpClient

    constructor() {
        val builder = OkHttpClient.Builder()
        // Application interceptors run in the order they are added: request, headers, any from
        // CommonParams, params, signature, then logging, retry, debug and response. Signing
        // therefore runs after ParamsInterceptor, and reordering changes what each later
        // interceptor sees.
        builder.addInterceptor(RequestInterceptor())

        builder.addInterceptor(HeaderInterceptor())
        val interceptors = CommonParams.getInstance().interceptors
        if (interceptors != null) {
            for (interceptor in interceptors) {
                builder.addInterceptor(interceptor)
            }
        }
        builder.addInterceptor(ParamsInterceptor())
        builder.addInterceptor(SignatureInterceptor())
        // Logging and debug interceptors are added only when AppConfig reports debug; the debug
        // interceptor also needs a non-null debugConfig.
        if (AppConfig.isDebug()) {
            builder.addInterceptor(LogInterceptor())
        }
        builder.addInterceptor(RetryInterceptor())
        if (AppConfig.isDebug()) {
            val config = CommonParams.getInstance().debugConfig
            if (config != null) {
                builder.addInterceptor(DebugInterceptor(config, NetworkMonitor.getInstance()))
            }
        }
        builder.addInterceptor(ResponseInterceptor())
        // Custom TLS applies only when CommonParams opts out of the default. If building the
        // socket factory throws or yields null, the default factory stays, but the custom hostname
        // verifier is installed either way.
        if (!CommonParams.getInstance().useDefaultSsl()) {
            try {
                val trustManager = SslHelper.getTrustManager()
                val sslSocketFactory = SslHelper.getSslSocketFactory(trustManager)
                if (sslSocketFactory != null) {
                    builder.sslSocketFactory(sslSocketFactory, trustManager)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            builder.hostnameVerifier(CustomHostnameVerifier())
        }
        builder.connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
        builder.eventListenerFactory(NetworkMonitor.getInstance().eventListenerFactory)
        client = builder.build()
    }

    override fun commonParams(): Map<String, Any> {
        // Exposes the shared CommonParams map to Flutter.
        return CommonParams.getParams()
    }

    override fun get2(
        url: String,
        headers: Map<String, String>?,
        params: Map<String, Any>?,
        callback: HttpClientMessages.Result<HttpResponse>?
    ) {
        // Params are added as query parameters via toString, after any query the URL already has:
        // a URL ending in ?a=1 with params {b: 2} requests ?a=1&b=2. A URL OkHttp cannot parse is
        // reported through callback.error and no request is made.
        val urlBuilder = url.toHttpUrlOrNull()?.newBuilder()
        val httpUrl = urlBuilder?.let {
            if (params != null) {
                for ((key, value) in params) {
                    it.addQueryParameter(key, value.toString())
                }
            }
            it.build()
        }
        if (httpUrl == null) {
            callback?.error(IllegalStateException("url error  url-> $url"))
            return
        }
        val header = toHeaders(headers)
        val request = Request.Builder().get().url(httpUrl).headers(header).build()
        // OkHttp runs these callbacks on its dispatcher threads, not on the calling thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                notifyError(callback, e)
            }

            override fun onResponse(call: Call, response: Response) {
                handleResponse(response, callback)
            }
        })
    }

    override fun post2(
        url: String,
        headers: Map<String, String>?,
        params: Map<String, Any>?,
        callback: HttpClientMessages.Result<HttpResponse>?
    ) {
        // Params are sent as a form-encoded body, each value stringified, while the URL and
        // headers are passed through as given.
        val formBodyBuilder = FormBody.Builder()
        if (params != null) {
            for ((key, value) in params) {
                formBodyBuilder.add(key, value.toString())
            }
        }
        val formBody: RequestBody = formBodyBuilder.build()
        val header = toHeaders(headers)
        val request = Request.Builder().url(url)
            .headers(header)
            .post(formBody)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                notifyError(callback, e)
            }

            override fun onResponse(call: Call, response: Response) {
                handleResponse(response, callback)
            }
        })
    }

    override fun postBody(
        url: String,
        headers: Map<String, String>?,
        params: Map<String, Any>?,
        httpBody: ByteArray,
        callback: HttpClientMessages.Result<HttpResponse>?
    ) {
        val urlBuilder = url.toHttpUrlOrNull()?.newBuilder()
        val httpUrl = urlBuilder?.let {
            if (params != null) {
                for ((key, value) in params) {
                    it.addQueryParameter(key, value.toString())
                }
            }
            it.build()
        }
        if (httpUrl == null) {
            throw IllegalStateException("url error  url-> $url")
        }
        val header = toHeaders(headers)
        // The bytes are sent as the raw body with no content type, while params go onto the query
        // string as in get2.
        val request = Request.Builder().url(httpUrl).headers(header)
            .post(httpBody.toRequestBody(null))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                notifyError(callback, e)
            }

            override fun onResponse(call: Call, response: Response) {
                handleResponse(response, callback)
            }
        })
    }

    /**
     * Stringifies every value in insertion order, so {page: 2} becomes {page: "2"}, and hands the
     * map to CommonParams.
     */
    override fun setParams(params: Map<String, Any>) {
        val stringParams = LinkedHashMap<String, String>(params.size)
        for ((key, value) in params) {
            stringParams[key] = value.toString()
        }
        CommonParams.updateParams(stringParams)
    }

    /**
     * Accepts a JSON number or a numeric string, so 5 and "5" both give 5. A non-numeric string
     * logs an error and returns the fallback, as do null, objects, arrays and booleans.
     */
    fun asInt(element: JsonElement?, fallback: Int): Int {
        var result = fallback
        if (element != null && element.isJsonPrimitive) {
            val primitive = element.asJsonPrimitive
            if (primitive.isNumber) {
                return primitive.asInt
            } else if (primitive.isString) {
                try {
                    result = primitive.asString.toInt()
                } catch (e: NumberFormatException) {
                    Logger.error(
                        "HttpClientPlugin",
                        "configValue is $element and asInt error",
                        e
                    )
                }
            }
        }
        return result
    }

    /**
     * Only string primitives count, so the number 3 returns the fallback rather than "3".
     */
    fun asString(element: JsonElement?, fallback: String): String {
        if (element != null && element.isJsonPrimitive) {
            val primitive = element.asJsonPrimitive
            if (primitive.isString) {
                return primitive.asString
            }
        }
        return fallback
    }

    /**
     * Subclassing keeps the generic map type after erasure, so Gson can read it through getType.
     */
    private class MapTypeToken : TypeToken<Map<String?, JsonElement?>?>()

    /**
     * Headers.Builder.add validates names and values and throws on characters it does not allow.
     */
    fun toHeaders(headers: Map<String, String>?): Headers {
        val headerBuilder = Headers.Builder()
        if (headers != null) {
            for ((key, value) in headers) {
                headerBuilder.add(key, value)
            }
        }
        return headerBuilder.build()
    }

    /**
     * Transport failures are sent as success with status httpFailed and code -1, while HTTP error
     * replies carry their real status code instead.
     */
    private fun notifyError(callback: HttpClientMessages.Result<HttpResponse>?, e: IOException?) {
        val response = HttpResponse()
        response.setStatus(ResponseStatus.httpFailed)
        response.setCode(-1)
        response.setMessage(e?.message ?: "")
        callback?.success(response)
    }

    /**
     * A 2xx reply with a non-empty body gives ok when status is 1, otherwise serverError with code
     * equal to status, and a missing status counts as 0. A 2xx reply with an empty body gives
     * invalidData with code -1, and a non-2xx reply gives httpFailed with the HTTP code. For
     * example, 200 with {"status":"1","msg":"x"} gives ok, code 1 and message x.
     */
    private fun handleResponse(response: Response, callback: HttpClientMessages.Result<HttpResponse>?) {
        var content: String? = null
        try {
            val httpResponse = HttpResponse()
            // A response body can be read only once, so the string is kept in content for the
            // error log.
            content = response.body?.string()
            if (response.code in 200..299) {
                if (content.isNullOrEmpty()) {
                    httpResponse.setStatus(ResponseStatus.invalidData)
                    httpResponse.setCode(-1)
                } else {
                    // Only a 2xx body is parsed; one that is not a JSON object ends in the catch
                    // block as invalidData.
                    val dataHash = QueryEncoder.gson.fromJson<Map<String, JsonElement>>(
                        content, MapTypeToken().getType()
                    )
                    val status = asInt(dataHash["status"], 0)
                    httpResponse.setStatus(if (status == 1) ResponseStatus.ok else ResponseStatus.serverError)
                    httpResponse.setCode(status.toLong())
                    httpResponse.setMessage(asString(dataHash["msg"], ""))
                    httpResponse.setData(JsonConverter.toObject(dataHash["data"]))
                }
            } else {
                httpResponse.setStatus(ResponseStatus.httpFailed)
                httpResponse.setCode(response.code.toLong())
            }
            callback?.success(httpResponse)
        } catch (e: Exception) {
            Logger.warn("HttpClientPlugin", response.request.url.toString() + " \n " + content)
            Logger.error("HttpClientPlugin", "HttpClientPlugin response error ->", e)
            // Any exception is logged with the URL and raw body, then reported as success with
            // invalidData and code -1.
            val errorResponse = HttpResponse.Builder()
                .setCode(-1L)
                .setStatus(ResponseStatus.invalidData)
                .build()
            callback?.success(errorResponse)
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Registering this instance makes it receive HttpClientApi calls; passing null on detach
        // unregisters it.
        HttpClientApiRegistrar.setup(binding.binaryMessenger, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        HttpClientApiRegistrar.setup(binding.binaryMessenger, null)
    }
}
