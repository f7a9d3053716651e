/*
 * Robolectric tests for several Pigeon host APIs. Each API is registered on a bare DartExecutor
 * and driven with DartEnd.call, which returns a reply map holding "result" or "error". The tests
 * cover log levels reaching LogConfig printers, pinned shortcut creation and lookup, the
 * launcher's pin support, statistics reports logged under the AppBackend tag, and system uptime.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;

import app.plugin.DartEnd;

import io.flutter.embedding.engine.dart.DartExecutor;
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

    @Test
    public void logLevelsReachThePrinters() {
        List<String> lines = new ArrayList<>();
        // Records priority, tag and message. As the expected list shows, v, d, i, w and e arrive
        // as priorities 1 to 5.
        LogConfig.Printer printer = (priority, tag, message, t) -> lines.add(priority + " " + tag + " " + message);
        // The printer goes straight into the shared list and is removed in the finally block, so
        // it cannot keep collecting lines in other tests.
        LogConfig.getPrinters().add(printer);
        try {
            LogApiSetup.register(messenger, new LogApiImp());
            String log = "fileup.pigeon.PLogApi.";
            MessageCodec<Object> codec = LogApiSetup.getCodec();
            for (String level : new String[] {"v", "d", "i", "w"}) {
                assertTrue(DartEnd.call(messenger, log + level, codec, List.of("dart", level)).containsKey("result"));
            }
            // The e call takes a third argument. A stack trace is appended to the message after a
            // newline, and a null one leaves the message alone, as "5 dart plain" shows.
            DartEnd.call(messenger, log + "e", codec, List.of("dart", "boom", "#0 main"));
            DartEnd.call(messenger, log + "e", codec, Arrays.asList("dart", "plain", null));
            assertEquals(Arrays.asList("1 dart v", "2 dart d", "3 dart i", "4 dart w", "5 dart boom\n#0 main",
                    "5 dart plain"), lines);

            // A null tag makes the handler fail. The error reply carries the exception's simple
            // class name as its code, and nothing is printed, so the count stays at 6.
            Map<?, ?> error = (Map<?, ?>) DartEnd.call(messenger, log + "i", codec, Arrays.asList(null, "x")).get("error");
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
        assertEquals(true, DartEnd.call(messenger, "fileup.pigeon.ShortcutApi.createOrUpdateShortcut", codec,
                List.of(info)).get("result"));

        String has = "fileup.pigeon.ShortcutApi.hasShortcut";
        // hasShortcut matches only when id, name and action all agree. Changing any one of the
        // three in the lines below gives false.
        assertEquals(true, DartEnd.call(messenger, has, codec, List.of("downloads", "Downloads", "open_downloads")).get("result"));
        assertEquals(false, DartEnd.call(messenger, has, codec, List.of("downloads", "Videos", "open_downloads")).get("result"));
        assertEquals(false, DartEnd.call(messenger, has, codec, List.of("downloads", "Downloads", "open_videos")).get("result"));
        assertEquals(false, DartEnd.call(messenger, has, codec, List.of("unknown", "Downloads", "open_downloads")).get("result"));
        // The pinned shortcut's intent targets the main activity by class name.
        assertEquals("com.dravovio.app.ui.MainActivity", context.getSystemService(ShortcutManager.class)
                .getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void pinSupportIsTheLaunchers() {
        ShortcutApiSetup.register(messenger, new ShortcutApiImp(context));
        String supported = "fileup.pigeon.ShortcutApi.isRequestPinShortcutSupported";
        assertEquals(true, DartEnd.call(messenger, supported, ShortcutApiSetup.getCodec(), List.of()).get("result"));
        // Pin support follows the ShortcutManager: once the shadow turns it off, the same call
        // answers false.
        shadowOf(context.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        assertEquals(false, DartEnd.call(messenger, supported, ShortcutApiSetup.getCodec(), List.of()).get("result"));
    }

    @Test
    public void reportsReachTheBackendWithTheirPriority() {
        StatisticsApiSetup.register(messenger, new StatisticsApiImp());
        MessageCodec<Object> codec = StatisticsApiSetup.getCodec();
        Map<?, ?> reply = DartEnd.call(messenger, "fileup.pigeon.StatisticsApi.reportNormal", codec,
                List.of("play_start", Collections.singletonMap("from", "home")));
        assertTrue(reply.containsKey("result"));
        assertNull(reply.get("error"));
        // reportHigh accepts a null parameter map, which shows up in the log as the word null.
        DartEnd.call(messenger, "fileup.pigeon.StatisticsApi.reportHigh", codec, Arrays.asList("purchase", null));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppBackend");
        // Each report is logged under AppBackend as event, parameters and priority, in call order,
        // so index 0 is the normal report and index 1 the high one.
        assertEquals("report play_start {from=home} priority=normal", logs.get(0).msg);
        assertEquals("report purchase null priority=high", logs.get(1).msg);
    }

    @Test
    public void uptimeIsTheSystemClocks() {
        SystemClockSetup.register(messenger, new SystemClockApiImp());
        // Robolectric's clock is simulated: sleep advances it without waiting. The reply must
        // equal uptimeMillis read right after, because nothing else moves the clock between the
        // two reads.
        SystemClock.sleep(1234);
        Map<?, ?> reply = DartEnd.call(messenger, "fileup.pigeon.SystemClock.uptime", SystemClockSetup.getCodec(), List.of());
        assertEquals(SystemClock.uptimeMillis(), ((Number) reply.get("result")).longValue());
    }
}
