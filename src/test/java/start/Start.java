package start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import app.media.ShadowRetrieverWithParams;

import com.dravovio.app.FileUpApplication;
import com.dravovio.app.ui.MainActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as it runs on a device (FileUpApplication, then
 * MainActivity on the cached main engine) and plays its Dart side from lines read from the file
 * named by the first argument, or from standard input. It prints every reply and every message that
 * the app sends to Dart. Values are JSON; a tag-128 (or higher) type is {"#128": {...fields}}.
 *
 * <pre>
 * send CHANNEL [JSON]          a message on a basic channel, e.g. send fileup.pigeon.SystemClock.uptime
 * call CHANNEL METHOD [JSON]   a method call, e.g. call ad_mediator isReady
 * answer CHANNEL JSON          Dart answers later messages on CHANNEL with JSON
 * intent ACTION [DATA]         a new intent to MainActivity
 * background | foreground      the app leaves the screen or comes back
 * wait MILLIS                  time passes
 * media PATH JSON [WxH]        a media file at PATH, with what the device's decoder answers for it:
 *                              {"9": "1500"} (metadata key -> value), and a WxH first frame
 * file PATH TEXT               a file on the device's storage, e.g. file $FILES/remote_config.json {...}
 * $FILES in a line stands for the app's files folder.
 * </pre>
 */
public class Start {
    public static void main(String[] args) {
        if (args.length > 0) {
            // a system property, since Robolectric loads Session again in its own class loader
            System.setProperty("start.input", args[0]);
        }
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // the sandbox's threads outlive the session
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Dart's side of the standard codec: tags from 128 are read and written as {"#tag": map}. */
    static final class DartCodec extends StandardMessageCodec {
        static final DartCodec INSTANCE = new DartCodec();

        @Override
        public void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof Map && ((Map<?, ?>) value).size() == 1
                    && ((Map<?, ?>) value).keySet().iterator().next().toString().matches("#\\d+")) {
                Map.Entry<?, ?> entry = ((Map<?, ?>) value).entrySet().iterator().next();
                stream.write(Integer.parseInt(entry.getKey().toString().substring(1)));
                super.writeValue(stream, entry.getValue());
            } else {
                super.writeValue(stream, value);
            }
        }

        @Override
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            if ((type & 0xff) < 128) {
                return super.readValueOfType(type, buffer);
            }
            Map<String, Object> marked = new LinkedHashMap<>();
            marked.put("#" + (type & 0xff), readValue(buffer));
            return marked;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = ShadowRetrieverWithParams.class, instrumentedPackages = "com.dravovio.app")
    public static class Session {
        private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        @Test
        public void run() throws Exception {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            DartExecutor executor = FileUpApplication.Companion.getEngine().getFlutterEngine().getDartExecutor();
            executor.setDartMonitor((channel, message) ->
                    System.out.println("to dart  " + channel + " " + print(DartCodec.INSTANCE.decodeMessage(message))));
            String inputFile = System.getProperty("start.input");
            InputStream input = inputFile == null ? System.in : new FileInputStream(inputFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim().replace("$FILES", RuntimeEnvironment.getApplication().getFilesDir().getPath());
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] words = line.split("\\s+", 4);
                switch (words[0]) {
                    case "send":
                        new BasicMessageChannel<>(executor.dartEnd(), words[1], DartCodec.INSTANCE)
                                .send(json(line, 2), reply -> System.out.println("reply    " + print(reply)));
                        break;
                    case "call":
                        new MethodChannel(executor.dartEnd(), words[1]).invokeMethod(words[2], json(line, 3), new MethodChannel.Result() {
                            @Override
                            public void success(Object result) {
                                System.out.println("reply    " + print(result));
                            }

                            @Override
                            public void error(String code, String message, Object details) {
                                System.out.println("error    " + code + " " + message + " " + print(details));
                            }

                            @Override
                            public void notImplemented() {
                                System.out.println("not implemented");
                            }
                        });
                        break;
                    case "answer": {
                        Object answer = json(line, 2);
                        new BasicMessageChannel<>(executor.dartEnd(), words[1], DartCodec.INSTANCE)
                                .setMessageHandler((message, reply) -> reply.reply(answer));
                        break;
                    }
                    case "intent":
                        main.newIntent(new Intent(words[1], words.length > 2 ? Uri.parse(words[2]) : null));
                        break;
                    case "background":
                        main.pause().stop();
                        break;
                    case "foreground":
                        main.restart().resume();
                        break;
                    case "wait":
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                        break;
                    case "file": {
                        File file = new File(words[1]);
                        file.getParentFile().mkdirs();
                        Files.write(file.toPath(), line.split("\\s+", 3)[2].getBytes(StandardCharsets.UTF_8));
                        break;
                    }
                    case "media":
                        media(words[1], line);
                        break;
                    default:
                        System.out.println("unknown step: " + words[0]);
                }
                settle();
            }
            System.out.println("> end");
            main.pause().stop().destroy();
        }

        /** Makes the (empty) file, whose metadata and first frame the retriever then answers. */
        /** Lets work on other threads finish and hands its results to the main thread. */
        private void settle() throws InterruptedException {
            for (int round = 0; round < 10; round++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent started;
                while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    System.out.println("started  " + started.getComponent().getShortClassName() + " " + print(extras(started)));
                }
                Thread.sleep(30);
            }
        }

        private Map<String, Object> extras(Intent intent) {
            Map<String, Object> extras = new LinkedHashMap<>();
            if (intent.getExtras() != null) {
                for (String key : intent.getExtras().keySet()) {
                    extras.put(key, String.valueOf(intent.getExtras().get(key)));
                }
            }
            return extras;
        }

        private void media(String path, String line) throws IOException {
            String rest = line.substring(line.indexOf(path) + path.length()).trim();
            String frame = rest.matches(".*\\s\\d+x\\d+$") ? rest.substring(rest.lastIndexOf(' ') + 1) : null;
            JsonObject metadata = JsonParser.parseString(frame == null ? rest : rest.substring(0, rest.lastIndexOf(' '))).getAsJsonObject();
            File file = new File(path);
            file.getParentFile().mkdirs();
            file.createNewFile();
            DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
            for (Map.Entry<String, JsonElement> entry : metadata.entrySet()) {
                ShadowMediaMetadataRetriever.addMetadata(source, Integer.parseInt(entry.getKey()), entry.getValue().getAsString());
            }
            if (frame != null) {
                String[] size = frame.split("x");
                Bitmap bitmap = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.BLUE);
                ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(file.getPath()), 0, bitmap);
            }
        }

        /** The JSON that follows the first `skip` words of the line, as standard-codec values. */
        private Object json(String line, int skip) {
            String[] parts = line.split("\\s+", skip + 1);
            return parts.length > skip ? value(JsonParser.parseString(parts[skip])) : null;
        }

        private Object value(JsonElement element) {
            if (element.isJsonNull()) {
                return null;
            }
            if (element.isJsonArray()) {
                List<Object> list = new ArrayList<>();
                for (JsonElement item : (JsonArray) element) {
                    list.add(value(item));
                }
                return list;
            }
            if (element.isJsonObject()) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    map.put(entry.getKey(), value(entry.getValue()));
                }
                return map;
            }
            if (element.getAsJsonPrimitive().isBoolean()) {
                return element.getAsBoolean();
            }
            if (element.getAsJsonPrimitive().isString()) {
                return element.getAsString();
            }
            double number = element.getAsDouble();
            if (number != Math.rint(number)) {
                return number;
            }
            long whole = element.getAsLong();
            return whole == (int) whole ? (Object) (int) whole : (Object) whole;
        }

        private String print(Object value) {
            return gson.toJson(printable(value));
        }

        private Object printable(Object value) {
            if (value instanceof byte[]) {
                return "<" + ((byte[]) value).length + " bytes>";
            }
            if (value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    list.add(printable(item));
                }
                return list;
            }
            if (value instanceof Map) {
                Map<Object, Object> map = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put(String.valueOf(entry.getKey()), printable(entry.getValue()));
                }
                return map;
            }
            return value;
        }
    }
}
