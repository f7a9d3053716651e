package app.media;

import static org.junit.Assert.assertEquals;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    @Test
    public void tag128TypesCrossTheMessenger() {
        DartExecutor messenger = new DartExecutor();
        List<Object> received = new ArrayList<>();
        new BasicMessageChannel<>(messenger.dartEnd(), "fileup.pigeon.GlobalEventBusReceiver.onReceive",
                GlobalEventBus.GlobalEventBusCodec.INSTANCE).setMessageHandler((message, reply) -> {
                    received.add(((List<?>) message).get(0));
                    reply.reply(null);
                });
        GlobalEventBus.GlobalEventBusEvent event = new GlobalEventBus.GlobalEventBusEvent.GlobalEventBusEventBuilder()
                .setEventKey("app_resumed").setData(Collections.singletonMap("n", 1L)).build();
        new GlobalEventBus.GlobalEventBusReceiver(messenger).onReceive(event, result -> { });
        GlobalEventBus.GlobalEventBusEvent got = (GlobalEventBus.GlobalEventBusEvent) received.get(0);
        assertEquals("app_resumed", got.getEventKey());
        assertEquals(1L, got.getData().get("n"));

        MediaMetaInfoSetup.register(messenger, (path, promise) -> promise.success(
                new MediaMetaInfo.MediaMetaData.MediaMetaDataBuilder().setDuration(1500L).build()));
        Object[] reply = new Object[1];
        new BasicMessageChannel<>(messenger.dartEnd(), "fileup.pigeon.MediaMetaInfoApi.meta",
                MediaMetaInfoSetup.getCodec()).send(new ArrayList<>(List.of("/a.mp4")), r -> reply[0] = r);
        assertEquals(1500L, (long) ((MediaMetaInfo.MediaMetaData) ((Map<?, ?>) reply[0]).get("result")).duration);
    }
}
