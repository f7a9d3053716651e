/*
 * Robolectric tests for the media and video metadata plugins on a real FlutterEngine. Each test
 * writes a small file and stubs MediaMetadataRetriever through Robolectric's shadow, with
 * ShadowRetrieverWithParams supplying the scaled-frame call. It then sends a Pigeon message with
 * DartEnd.call and checks the reply map's "result" or "error" entry. Plain files get their values
 * from the shadow's stubs. Files that end in the index trailer are expected to report the
 * trailer's numbers instead.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.plugin.DartEnd;

import coil.Coil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRetrieverWithParams.class)
public class MetaInfoPluginTest {
    /**
     * Channel names the plugins answer on. VIDEO is a prefix to which each method name is
     * appended.
     */
    private static final String MEDIA = "fileup.pigeon.MediaMetaInfoApi.meta";
    private static final String VIDEO = "fileup.pigeon.VideoMetaInfoApi.";

    private Application app;
    private FlutterEngine engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        engine = new FlutterEngine(app);
        // Adding both plugins to the engine's registry is what sets up their handlers on its Dart
        // executor, which the tests then message.
        engine.getPlugins().add(new MediaMetaInfoPlugin());
        engine.getPlugins().add(new VideoMetaInfoPlugin());
    }

    @After
    public void tearDown() {
        // Coil.reset drops the app-wide ImageLoader, so a loader set up during one test does not
        // carry into the next.
        Coil.reset();
    }

    /**
     * Writes 64 zero bytes. For encrypted files it appends the trailer: two longs, three ints and
     * 8 ASCII bytes, 36 bytes in all, so the file ends with the magic bytes.
     */
    private File file(String name, boolean encrypted) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write(new byte[64]);
            if (encrypted) {
                // EncryptHelper's index trailer: duration, width, height, video duration, degree, magic
                out.writeLong(90_000L);
                out.writeInt(1280);
                out.writeInt(720);
                out.writeLong(89_000L);
                out.writeInt(90);
                out.write("DVENCIDX".getBytes(StandardCharsets.US_ASCII));
            }
        }
        return file;
    }

    /**
     * The shadow keys its stubs by data source. This one is built from the file's Uri, while the
     * thumbnail test keys its frame by the plain path.
     */
    private DataSource source(File file) {
        return DataSource.toDataSource(app, Uri.fromFile(file));
    }

    @Test
    public void mediaDurationOfPlainAndEncryptedFiles() throws Exception {
        File plain = file("song.mp3", false);
        // The duration is stubbed as the text "1500" and must come back as the long 1500.
        ShadowMediaMetadataRetriever.addMetadata(source(plain), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        Map<?, ?> reply = DartEnd.call(engine.getDartExecutor(), MEDIA, MediaMetaInfoSetup.getCodec(),
                List.of(plain.getPath()));
        assertEquals(1500L, (long) ((MediaMetaInfo.MediaMetaData) reply.get("result")).duration);

        reply = DartEnd.call(engine.getDartExecutor(), MEDIA, MediaMetaInfoSetup.getCodec(),
                List.of(file("song.enc", true).getPath()));
        // The encrypted file has no stub, so its 90000 can only come from the trailer's first
        // long.
        assertEquals(90_000L, (long) ((MediaMetaInfo.MediaMetaData) reply.get("result")).duration);
    }

    @Test
    public void videoMetaOfPlainAndEncryptedFiles() throws Exception {
        File plain = file("clip.mp4", false);
        ShadowMediaMetadataRetriever.addMetadata(source(plain), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source(plain), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(source(plain), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(source(plain), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "270");
        VideoMetaInfo.VideoMetaData meta = (VideoMetaInfo.VideoMetaData) DartEnd.call(engine.getDartExecutor(),
                VIDEO + "getMetaInfo", VideoMetaInfo.VideoMetaInfoApi.getCodec(), List.of(plain.getPath())).get("result");
        // Width, height, duration and rotation of the plain file come from the four stubs: 640,
        // 360, 4000 and 270.
        assertEquals(Arrays.asList(640L, 360L, 4000L, 270L), Arrays.asList(meta.width, meta.height, meta.duration, meta.degree));

        meta = (VideoMetaInfo.VideoMetaData) DartEnd.call(engine.getDartExecutor(), VIDEO + "getMetaInfo",
                VideoMetaInfo.VideoMetaInfoApi.getCodec(), List.of(file("clip.enc", true).getPath())).get("result");
        // For the encrypted file the values are the trailer's 1280 and 720, the video duration
        // 89000 rather than the overall 90000, and degree 90.
        assertEquals(Arrays.asList(1280L, 720L, 89_000L, 90L), Arrays.asList(meta.width, meta.height, meta.duration, meta.degree));
    }

    @Test
    public void thumbnailIsAJpegOfTheVideoFrame() throws Exception {
        File video = file("clip.mp4", false);
        // The frame is stubbed at time 0 as a 64x48 bitmap, the same size the request asks for.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0,
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        byte[] jpeg = (byte[]) DartEnd.call(engine.getDartExecutor(), VIDEO + "loadThumbnail", VideoMetaInfo.VideoMetaInfoApi.getCodec(),
                List.of(video.getPath(), 64L, 48L, 0L)).get("result");
        // A JPEG starts with the bytes 0xFF 0xD8, so the first two bytes show the reply is
        // JPEG-encoded. The mask turns Java's signed bytes into 0 to 255 before comparing.
        assertTrue(jpeg.length > 2 && (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
    }

    @Test
    public void unreadablePathAnswersWithError() throws Exception {
        String path = new File(app.getFilesDir(), "missing.mp4").getPath();
        // The shadow throws for this data source, so each of the three calls on the path must come
        // back with an "error" entry instead of a result.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app, Uri.parse(path)),
                new IllegalArgumentException("cannot read " + path));
        DartExecutor dart = engine.getDartExecutor();
        assertNotNull(DartEnd.call(dart, MEDIA, MediaMetaInfoSetup.getCodec(), List.of(path)).get("error"));
        assertNotNull(DartEnd.call(dart, VIDEO + "getMetaInfo", VideoMetaInfo.VideoMetaInfoApi.getCodec(), List.of(path))
                .get("error"));
        assertNotNull(DartEnd.call(dart, VIDEO + "loadThumbnail", VideoMetaInfo.VideoMetaInfoApi.getCodec(),
                List.of(path, 64L, 48L, 0L)).get("error"));
    }
}
