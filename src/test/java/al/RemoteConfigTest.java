/*
 * Robolectric test that RemoteInitializer reads remote_config.json from the app's files directory
 * into RemoteConfig, and that present keys override the caller's defaults. It also checks that
 * once the file is deleted and init runs again, every lookup falls back to its default.
 */
package al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import appcontext.AppContext;

import com.dravovio.app.init.RemoteInitializer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vd.MemoryWatchConfig;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @After
    public void tearDown() {
        // Loads a null document and clears AppContext after the test, so the next test does not
        // see this test's config or context.
        RemoteConfig.INSTANCE.load(null);
        AppContext.setContext(null);
    }

    @Test
    public void loadedDocumentIsReadAndDefaultsApplyWithoutIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.setContext(context);
        File file = new File(context.getFilesDir(), "remote_config.json");
        Files.write(file.toPath(), ("{\"app_ad_control\": {\"app_back_interstitial\": {\"stay_time\": 3}},"
                + " \"app_memory_control\": {\"memory_watcher\": {\"enable\": 0}}}").getBytes(StandardCharsets.UTF_8));
        RemoteInitializer.INSTANCE.init();
        RemoteConfig.Config config = RemoteConfig.INSTANCE.getConfig("app_ad_control", "app_back_interstitial");
        assertEquals(3, config.getInt("stay_time", 10));
        // A missing key and a missing section both yield the caller's default, here 7 and 5.
        assertEquals(7, config.getInt("missing", 7));
        assertEquals(5, RemoteConfig.INSTANCE.getConfig("app_ad_control", "missing").getInt("stay_time", 5));
        // The document sets enable to 0, so the watcher is off. Once the file is gone, the default
        // of 1 turns it back on.
        assertFalse(MemoryWatchConfig.INSTANCE.isEnabled());

        assertTrue(file.delete());
        // Running init without the file replaces the earlier document, so stay_time falls back
        // from 3 to the default 10.
        RemoteInitializer.INSTANCE.init();
        assertEquals(10, RemoteConfig.INSTANCE.getConfig("app_ad_control", "app_back_interstitial").getInt("stay_time", 10));
        assertTrue(MemoryWatchConfig.INSTANCE.isEnabled());
    }
}
