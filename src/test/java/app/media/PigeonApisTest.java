package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mh.LogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PigeonApisTest {
    private final DartExecutor messenger = new DartExecutor();
    private final Context context = RuntimeEnvironment.getApplication();

    /** Sends what Dart sends: the arguments as a list on fileup.pigeon.<channel>; returns the reply map. */
    private Map<?, ?> send(String channel, MessageCodec<Object> codec, Object... args) {
        Object[] reply = new Object[1];
        new BasicMessageChannel<>(messenger.dartEnd(), "fileup.pigeon." + channel, codec)
                .send(new ArrayList<>(Arrays.asList(args)), r -> reply[0] = r);
        return (Map<?, ?>) reply[0];
    }

    @Test
    public void logLevelsReachThePrinters() {
        List<String> lines = new ArrayList<>();
        LogConfig.Printer printer = (priority, tag, message, t) -> lines.add(priority + " " + tag + " " + message);
        LogConfig.getPrinters().add(printer);
        try {
            LogApiSetup.register(messenger, new LogApiImp());
            for (String level : new String[] {"v", "d", "i", "w"}) {
                assertTrue(send("PLogApi." + level, LogApiSetup.getCodec(), "dart", level).containsKey("result"));
            }
            send("PLogApi.e", LogApiSetup.getCodec(), "dart", "boom", "#0 main");
            send("PLogApi.e", LogApiSetup.getCodec(), "dart", "plain", null);
            assertEquals(Arrays.asList("1 dart v", "2 dart d", "3 dart i", "4 dart w", "5 dart boom\n#0 main",
                    "5 dart plain"), lines);

            Map<?, ?> error = (Map<?, ?>) send("PLogApi.i", LogApiSetup.getCodec(), null, "x").get("error");
            assertEquals("NullPointerException", error.get("code"));
            assertEquals(6, lines.size());
        } finally {
            LogConfig.getPrinters().remove(printer);
        }
    }

    @Test
    public void pinnedShortcutIsFoundByIdNameAndAction() {
        ShortcutApiSetup.register(messenger, new ShortcutApiImp(context));
        MessageCodec<Object> codec = ShortcutApiSetup.getCodec();
        ShortcutPigeon.ShortcutInfo info = new ShortcutPigeon.ShortcutInfo.ShortcutInfoBuilder()
                .setId("downloads").setName("Downloads").setAction("open_downloads").build();
        assertEquals(true, send("ShortcutApi.createOrUpdateShortcut", codec, info).get("result"));

        assertEquals(true, send("ShortcutApi.hasShortcut", codec, "downloads", "Downloads", "open_downloads").get("result"));
        assertEquals(false, send("ShortcutApi.hasShortcut", codec, "downloads", "Videos", "open_downloads").get("result"));
        assertEquals(false, send("ShortcutApi.hasShortcut", codec, "downloads", "Downloads", "open_videos").get("result"));
        assertEquals(false, send("ShortcutApi.hasShortcut", codec, "unknown", "Downloads", "open_downloads").get("result"));
        assertEquals("com.dravovio.app.ui.MainActivity", context.getSystemService(ShortcutManager.class)
                .getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void pinSupportIsTheLaunchers() {
        ShortcutApiSetup.register(messenger, new ShortcutApiImp(context));
        assertEquals(true, send("ShortcutApi.isRequestPinShortcutSupported", ShortcutApiSetup.getCodec()).get("result"));
        shadowOf(context.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        assertEquals(false, send("ShortcutApi.isRequestPinShortcutSupported", ShortcutApiSetup.getCodec()).get("result"));
    }

    @Test
    public void reportsReachTheBackendWithTheirPriority() {
        StatisticsApiSetup.register(messenger, new StatisticsApiImp());
        Map<?, ?> reply = send("StatisticsApi.reportNormal", StatisticsApiSetup.getCodec(),
                "play_start", Collections.singletonMap("from", "home"));
        assertTrue(reply.containsKey("result"));
        assertNull(reply.get("error"));
        send("StatisticsApi.reportHigh", StatisticsApiSetup.getCodec(), "purchase", null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppBackend");
        assertEquals("report play_start {from=home} priority=normal", logs.get(0).msg);
        assertEquals("report purchase null priority=high", logs.get(1).msg);
    }

    @Test
    public void uptimeIsTheSystemClocks() {
        SystemClockSetup.register(messenger, new SystemClockApiImp());
        SystemClock.sleep(1234);
        assertEquals(SystemClock.uptimeMillis(),
                ((Number) send("SystemClock.uptime", SystemClockSetup.getCodec()).get("result")).longValue());
    }
}
