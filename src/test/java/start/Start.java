package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowInsets;
import android.widget.Toast;

import app.media.ShadowRetrieverWithParams;

import casting.CastContext;
import castmodel.CastDevice;

import com.dravovio.app.FileUpApplication;
import com.dravovio.app.ui.MainActivity;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import screencast.CastContextProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as it runs on a device (FileUpApplication, then
 * MainActivity on the cached main engine) and plays its Dart side from lines read from the file
 * named by the first argument, or from standard input. It prints every reply and every message that
 * the app sends to Dart, each screen that the app starts (launched as the device would) and finishes,
 * each toast, each change of MainActivity's status bar, and the app's log lines (I/TAG: message).
 * Values are JSON; a tag-128 (or higher) type is {"#128": {...fields}}, and {"#8": "text"} is the
 * UTF-8 bytes of text. $NAME stands for the string field NAME of the last map reply that had one.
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
 * cast connect NAME | cast disconnect | cast end
 *                              a cast device connects or disconnects, or the cast playback ends
 * signin google ID_TOKEN PHOTO_URL | signin facebook TOKEN USER_ID
 *                              the user picks that account in the provider's sign-in dialog
 * gc                           the runtime collects garbage
 * recreate                     MainActivity is destroyed and created again, as on a rotation
 * $FILES in a line stands for the app's files folder.
 * </pre>
 */
public class Start {
    public static void main(String[] args) {
        if (args.length > 0) {
            // a system property, since Robolectric loads Session again in its own class loader
            System.setProperty("start.input", args[0]);
        }
        System.setProperty("robolectric.logging", "stdout");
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
        /** The open screens, MainActivity first and the one on top last. */
        private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        /** The string fields of the map replies, by name. */
        private final Map<String, String> fields = new HashMap<>();
        private ActivityController<MainActivity> main;
        private int toastsShown;
        private boolean statusBarShown = true;

        @Test
        public void run() throws Exception {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            screens.add(main);
            DartExecutor executor = FileUpApplication.Companion.getEngine().getFlutterEngine().getDartExecutor();
            executor.setDartMonitor((channel, message) ->
                    System.out.println("to dart  " + channel + " " + print(DartCodec.INSTANCE.decodeMessage(message))));
            String inputFile = System.getProperty("start.input");
            InputStream input = inputFile == null ? System.in : new FileInputStream(inputFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = fields(line.trim().replace("$FILES", RuntimeEnvironment.getApplication().getFilesDir().getPath()));
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] words = line.split("\\s+", 4);
                switch (words[0]) {
                    case "send":
                        new BasicMessageChannel<>(executor.dartEnd(), words[1], DartCodec.INSTANCE)
                                .send(json(line, 2), this::reply);
                        break;
                    case "call":
                        new MethodChannel(executor.dartEnd(), words[1]).invokeMethod(words[2], json(line, 3), new MethodChannel.Result() {
                            @Override
                            public void success(Object result) {
                                reply(result);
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
                        top().pause().stop();
                        break;
                    case "foreground":
                        top().restart().resume();
                        break;
                    case "recreate":
                        main.recreate();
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
                    case "cast": {
                        CastContext cast = CastContextProvider.INSTANCE.getCastContext(RuntimeEnvironment.getApplication());
                        if (words[1].equals("connect")) {
                            cast.connect(new CastDevice(line.split("\\s+", 3)[2]));
                        } else if (words[1].equals("disconnect")) {
                            cast.disconnect();
                        } else {
                            cast.destroyPlay();
                        }
                        break;
                    }
                    case "signin":
                        if (words[1].equals("google")) {
                            GoogleSignIn.signIn(new GoogleSignInAccount(words[2], Uri.parse(words[3])));
                        } else {
                            AccessToken.setCurrentAccessToken(new AccessToken(words[2], words[3]));
                        }
                        break;
                    case "gc":
                        System.gc();
                        System.runFinalization();
                        break;
                    default:
                        System.out.println("unknown step: " + words[0]);
                }
                settle();
            }
            System.out.println("> end");
            top().pause().stop().destroy();
        }

        private ActivityController<? extends Activity> top() {
            return screens.get(screens.size() - 1);
        }

        /**
         * Lets work on other threads finish and hands its results to the main thread; launches the
         * screens that the app starts and closes those that finish, as the device does; then shows
         * the toasts and the status bar's change.
         */
        private void settle() throws Exception {
            for (int round = 0; round < 10; round++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent started;
                while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    System.out.println("started  " + started.getComponent().getShortClassName() + " " + print(extras(started)));
                    ActivityController<? extends Activity> below = top().pause();
                    screens.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup());
                    below.stop();
                }
                while (screens.size() > 1 && top().get().isFinishing()) {
                    ActivityController<? extends Activity> finished = screens.remove(screens.size() - 1);
                    System.out.println("finished " + finished.getIntent().getComponent().getShortClassName());
                    finished.pause();
                    top().restart().resume();
                    finished.stop().destroy();
                }
                Thread.sleep(30);
            }
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toastsShown < toasts.size(); toastsShown++) {
                System.out.println("toast    " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
            }
            boolean shown = (main.get().getWindow().getInsetsController().getRequestedVisibleTypes() & WindowInsets.Type.statusBars()) != 0;
            if (shown != statusBarShown) {
                statusBarShown = shown;
                System.out.println(shown ? "status bar shown" : "status bar hidden");
            }
        }

        private void reply(Object value) {
            System.out.println("reply    " + print(value));
            keep(value);
        }

        /** Keeps the string fields of a map reply, and of the maps within it, under their names. */
        private void keep(Object value) {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (entry.getValue() instanceof String) {
                        fields.put(String.valueOf(entry.getKey()), (String) entry.getValue());
                    } else {
                        keep(entry.getValue());
                    }
                }
            }
        }

        /** The line with each $NAME of a kept field replaced by its value. */
        private String fields(String line) {
            Matcher matcher = Pattern.compile("\\$(\\w+)").matcher(line);
            StringBuilder replaced = new StringBuilder();
            while (matcher.find()) {
                String value = fields.get(matcher.group(1));
                matcher.appendReplacement(replaced, Matcher.quoteReplacement(value == null ? matcher.group() : value));
            }
            return matcher.appendTail(replaced).toString();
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

        /** Makes the (empty) file, whose metadata and first frame the retriever then answers. */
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
            if (element.isJsonObject() && element.getAsJsonObject().keySet().equals(Set.of("#8"))) {
                return element.getAsJsonObject().get("#8").getAsString().getBytes(StandardCharsets.UTF_8);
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
