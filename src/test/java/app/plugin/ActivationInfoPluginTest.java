/*
 * Robolectric tests for ActivationInfoPlugin attached to a bare DartExecutor. They cover queries
 * for activation time, code and channel, the install report, and referrer strings forwarded to
 * Dart. setUp attaches the plugin, then collects every message sent on the sendReferrer channel,
 * and tearDown detaches it.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravovio.app.init.ActivationInitializer;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.StandardMessageCodec;
import mh.LogConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivationInfoPluginTest {
    private final DartExecutor engine = new DartExecutor();
    private final ActivationInfoPlugin plugin = new ActivationInfoPlugin();
    private FlutterPlugin.FlutterPluginBinding binding;
    private List<Map<String, String>> referrers;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        binding = new FlutterPlugin.FlutterPluginBinding(app, engine);
        plugin.onAttachedToEngine(binding);
        // Each message the plugin sends on this channel is appended to referrers as a map, so its
        // size counts the forwarded referrers.
        referrers = DartEnd.listen(engine, "fileup.pigeon.ActivationBridge.sendReferrer", StandardMessageCodec.INSTANCE);
    }

    @After
    public void tearDown() {
        plugin.onDetachedFromEngine(binding);
    }

    /**
     * Sends one method call and fails, showing the whole reply, unless the reply carries a result,
     * which it then returns.
     */
    private Object ask(String method, Object args) {
        Map<?, ?> reply = DartEnd.call(engine, "fileup.pigeon.ActivationBridge." + method,
                StandardMessageCodec.INSTANCE, args);
        assertTrue(String.valueOf(reply), reply.containsKey("result"));
        return reply.get("result");
    }

    @Test
    public void activationQueriesAndInstallReportAnswer() {
        // No Play Store here: the referrer client answers "feature not supported" and init only logs it.
        ActivationInitializer.Companion.init();
        long time = (Long) ask("getActivationTime", null);
        String code = (String) ask("getActivationCode", null);
        // A fresh activation has a positive time and a 36-character code.
        assertTrue(time > 0);
        assertEquals(36, code.length());
        assertEquals("google_play", ask("getChannel", null));

        // The first activation is kept.
        ActivationInitializer.Companion.init();
        assertEquals(time, ask("getActivationTime", null));
        assertEquals(code, ask("getActivationCode", null));

        // reportInstall takes three strings. The AppBackend log must then hold a report install
        // line that contains the second string and the JSON text.
        ask("reportInstall", new ArrayList<>(List.of("google_play", "organic", "{\"v\":1}")));
        assertTrue(ShadowLog.getLogsForTag("AppBackend").stream().anyMatch(log ->
                log.msg.startsWith("report install") && log.msg.contains("organic") && log.msg.contains("{\"v\":1}")));
    }

    @Test
    public void referrerIsParsedAndSentToDartAndOnlyLoggedAfterDetach() {
        // The query is split into pairs and URL-decoded, so %20 arrives as a space in the single
        // map sent to Dart.
        plugin.onReferrer("utm_source=google-play&utm_medium=organic%20search");
        assertEquals(1, referrers.size());
        assertEquals("google-play", referrers.get(0).get("utm_source"));
        assertEquals("organic search", referrers.get(0).get("utm_medium"));

        List<String> logged = new ArrayList<>();
        LogConfig.Printer printer = (priority, tag, message, t) -> logged.add(message);
        LogConfig.addPrinter(printer);
        try {
            // After detaching, a new referrer no longer reaches Dart: the list still holds one
            // map, and the referrer is only logged as onReferrerReceived with the parsed map.
            plugin.onDetachedFromEngine(binding);
            plugin.onReferrer("utm_source=apps");
        } finally {
            // Removing the printer in finally keeps it from collecting messages in later tests.
            LogConfig.getPrinters().remove(printer);
        }
        assertEquals(1, referrers.size());
        assertTrue(logged.contains("onReferrerReceived: {utm_source=apps}"));
    }
}
