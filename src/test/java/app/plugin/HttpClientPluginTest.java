/*
 * Robolectric tests of the HTTP client plugin, calling its pigeon methods from a DartEnd on one
 * executor and answering with a local MockWebServer. Each request's path, headers and body are
 * read back from the server, and the HttpResponse that comes back is checked for status, code,
 * message and data. setUp starts the server on a free port, sets the request key property and
 * attaches a fresh plugin. tearDown shuts the server down, clears the property and empties the
 * static common params, so values set in one test do not reach another test's requests.
 */
package app.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import crypto.RequestCrypto;
import http.CommonParams;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MessageCodec;
import pigeon.HttpClientApiRegistrar;
import pigeon.HttpClientMessages.HttpResponse;
import pigeon.HttpClientMessages.ResponseStatus;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpClientPluginTest {
    /**
     * A success envelope: status 1, a message, and data holding an integer, a double and a list
     * containing a null, to check how each JSON type is decoded.
     */
    private static final String OK = "{\"status\":1,\"msg\":\"hi\",\"data\":{\"n\":2,\"f\":1.5,\"l\":[true,\"s\",null]}}";
    private static final String API = "fileup.pigeon.HttpClientApi.";
    /**
     * HttpResponse and ResponseStatus are encoded by the registrar's codec, so replies come back
     * as those types.
     */
    private static final MessageCodec<Object> CODEC = HttpClientApiRegistrar.getCodec();
    private final MockWebServer server = new MockWebServer();
    private final DartExecutor messenger = new DartExecutor();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back with getPort.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // postBody encrypts with a key taken from this property; decrypt below builds its key from
        // the same text.
        System.setProperty(RequestCrypto.KEY_PROPERTY, "test secret");
        new HttpClientPlugin().onAttachedToEngine(
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty(RequestCrypto.KEY_PROPERTY);
        // Emptying the static CommonParams keeps a setParams call from one test out of later
        // requests.
        CommonParams.updateParams(Collections.emptyMap());
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private HttpResponse get(String body, int code) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        // The arguments are url, headers and params. Arrays.asList allows the null entries that
        // List.of rejects.
        return (HttpResponse) DartEnd.call(messenger, API + "get2", CODEC, Arrays.asList(url("/r"), null, null))
                .get("result");
    }

    private static void assertResponse(HttpResponse r, ResponseStatus status, long code) {
        assertEquals(status, r.status);
        // The cast unboxes code so that assertEquals compares two longs.
        assertEquals(code, (long) r.code);
    }

    @Test
    public void get2AddsParamsAfterTheUrlQueryAndTheCommonHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        HttpResponse r = (HttpResponse) DartEnd.call(messenger, API + "get2", CODEC,
                List.of(url("/list?a=1"), Map.of("X-Token", "t"), Map.of("b", 2))).get("result");
        RecordedRequest request = server.takeRequest();
        // The params map is appended after the query already present in the URL.
        assertEquals("/list?a=1&b=2", request.getPath());
        assertEquals("t", request.getHeader("X-Token"));
        assertEquals("application/json", request.getHeader("Accept"));
        // Accept and X-Request-Id are added by the plugin, not the caller. Only the id's presence
        // is checked, since its value is not fixed.
        assertNotNull(request.getHeader("X-Request-Id"));
        assertResponse(r, ResponseStatus.ok, 1);
        assertEquals("hi", r.message);
        // JSON integers decode to Long and decimals to Double, and the list keeps its null, which
        // is why the expected value uses Arrays.asList.
        assertEquals(Map.of("n", 2L, "f", 1.5, "l", Arrays.asList(true, "s", null)), r.data);
    }

    @Test
    public void post2SendsAForm() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        DartEnd.call(messenger, API + "post2", CODEC, Arrays.asList(url("/save"), null, Map.of("id", 7)));
        RecordedRequest request = server.takeRequest();
        assertEquals("/save", request.getPath());
        assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
        // post2 sends params as a form body rather than a query, so id 7 becomes id=7.
        assertEquals("id=7", request.getBody().readUtf8());
    }

    @Test
    public void setParamsThenCommonParamsAndTheyReachRequests() throws Exception {
        // setParams replies without an error, and commonParams then returns the int 5 as the
        // string "5".
        assertNull(DartEnd.call(messenger, API + "setParams", CODEC, List.of(Map.of("uid", 5))).get("error"));
        assertEquals(Map.of("uid", "5"), DartEnd.call(messenger, API + "commonParams", CODEC, List.of()).get("result"));
        server.enqueue(new MockResponse().setBody(OK));
        DartEnd.call(messenger, API + "get2", CODEC, Arrays.asList(url("/u?uid=1"), null, null));
        // The common uid replaces the uid=1 already in the URL instead of adding a second uid.
        assertEquals("/u?uid=5", server.takeRequest().getPath());
    }

    @Test
    public void postBodyMovesQueryAndCommonParamsIntoEncryptedRequestData() throws Exception {
        DartEnd.call(messenger, API + "setParams", CODEC, List.of(Map.of("anm", "fileup", "uid", 42, "empty", "")));
        server.enqueue(new MockResponse().setBody(OK));
        byte[] body = {1, 2, 3};
        DartEnd.call(messenger, API + "postBody", CODEC, Arrays.asList(url("/up?sort=date&uid=7&blank="), null,
                Map.of("p", "x y"), body));
        RecordedRequest request = server.takeRequest();
        assertArrayEquals(body, request.getBody().readByteArray());
        // The raw bytes go out unchanged as the body, with no Content-Type header.
        assertNull(request.getHeader("Content-Type"));
        HttpUrl url = request.getRequestUrl();
        // Empty URL values stay plain; the rest and the non-empty common params go into request_data (a common
        // value at the position of its URL key), and anm is also sent plain.
        assertEquals(List.of("blank", "request_data", "anm"), List.copyOf(url.queryParameterNames()));
        assertEquals("", url.queryParameter("blank"));
        assertEquals("fileup", url.queryParameter("anm"));
        // Order: sort and uid come from the URL, with uid taking the common 42 at its URL
        // position, then the param p with its space form-encoded as +, then the remaining
        // non-empty common anm. The empty common value is left out.
        assertEquals("sort=date&uid=42&p=x+y&anm=fileup", decrypt(url.queryParameter("request_data")));
    }

    private static String decrypt(String data) throws Exception {
        // Layout read back: URL-safe Base64 of a 12-byte IV followed by the AES-GCM ciphertext and
        // its 128-bit tag.
        byte[] bytes = Base64.getUrlDecoder().decode(data);
        // The AES key is the SHA-256 digest of the text set as the key property in setUp.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("test secret".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, bytes, 0, 12));
        return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
    }

    @Test
    public void envelopeStatuses() throws Exception {
        assertResponse(get("{\"status\":1}", 200), ResponseStatus.ok, 1);
        // A status given as the string "1" also counts as success.
        HttpResponse r = get("{\"status\":\"1\",\"msg\":\"x\"}", 200);
        assertResponse(r, ResponseStatus.ok, 1);
        assertEquals("x", r.message);
        r = get("{\"status\":7,\"msg\":\"no\"}", 200);
        // Status 7 maps to serverError, with 7 as the code and the server's msg as the message.
        assertResponse(r, ResponseStatus.serverError, 7);
        assertEquals("no", r.message);
        // An empty body, or a JSON array instead of an object, is invalidData with code -1.
        assertResponse(get("", 200), ResponseStatus.invalidData, -1);
        assertResponse(get("[1]", 200), ResponseStatus.invalidData, -1);
    }

    @Test
    public void failures() throws Exception {
        // A non-2xx HTTP code is httpFailed with that code, even when the body is a valid success
        // envelope.
        assertResponse(get("{\"status\":1}", 404), ResponseStatus.httpFailed, 404);
        assertResponse(get("<html>Bad Gateway</html>", 502), ResponseStatus.httpFailed, 502);
        int closedPort;
        // Binding a socket and then closing it yields a local port where nothing listens, so the
        // connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpResponse r = (HttpResponse) DartEnd.call(messenger, API + "get2", CODEC,
                Arrays.asList("http://127.0.0.1:" + closedPort + "/", null, null)).get("result");
        // A failed connection is still a result rather than an error: httpFailed with code -1.
        assertResponse(r, ResponseStatus.httpFailed, -1);
        Map<?, ?> error = (Map<?, ?>) DartEnd.call(messenger, API + "get2", CODEC, Arrays.asList("not a url", null, null))
                .get("error");
        // A URL that cannot be parsed comes back as a channel error whose code is the exception's
        // simple class name.
        assertEquals("IllegalStateException", error.get("code"));
    }
}
