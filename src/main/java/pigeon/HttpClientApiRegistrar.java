/*
 * Connects a native HttpClientApi to six message channels under fileup.pigeon.HttpClientApi, all
 * using HttpClientApiCodec so that HttpResponse values cross intact. commonParams and setParams
 * answer inside the handler itself. get2, post2 and postBody instead hand the api a Result from
 * replyWith, and the reply goes out whenever the api calls it. Every reply is a map keyed result
 * or error, and a null api removes all six handlers.
 */
package pigeon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public final class HttpClientApiRegistrar {
  /** The codec used by HttpClientApi. */
  public static MessageCodec<Object> getCodec() {
    return HttpClientMessages.HttpClientApiCodec.INSTANCE;
  }

  /** A Result that sends the reply when the api answers, possibly later on another thread. */
  private static HttpClientMessages.Result<HttpClientMessages.HttpResponse> replyWith(
      Map<String, Object> wrapped, BasicMessageChannel.Reply<Object> reply) {
    // wrapped and reply belong to one incoming message. Under the Result contract the api calls
    // exactly one of these methods once, and each of them sends the reply.
    return new HttpClientMessages.Result<HttpClientMessages.HttpResponse>() {
      public void success(HttpClientMessages.HttpResponse result) {
        wrapped.put("result", result);
        reply.reply(wrapped);
      }

      public void error(Throwable error) {
        wrapped.put("error", HttpClientMessages.wrapError(error));
        reply.reply(wrapped);
      }
    };
  }

  /**
   * Sets up an instance of `HttpClientApi` to handle messages through the `binaryMessenger`; a
   * null api removes the handlers.
   */
  public static void setup(BinaryMessenger binaryMessenger, HttpClientMessages.HttpClientApi api) {
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.HttpClientApi.commonParams", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            // commonParams' map is put straight into the reply; an exception from it becomes the
            // error reply instead.
            wrapped.put("result", api.commonParams());
          }
          catch (Error | RuntimeException exception) {
            wrapped.put("error", HttpClientMessages.wrapError(exception));
          }
          reply.reply(wrapped);
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
    // get2, post2 and postBody take the same leading arguments: url (required), headers, params.
    for (String method : new String[] {"get2", "post2", "postBody"}) {
      // Each handler captures the loop variable and decides by its name which api method to call,
      // so one body serves all three channels.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.HttpClientApi." + method, getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            ArrayList<Object> args = (ArrayList<Object>) message;
            // url at index 0 is required. headers and params at indexes 1 and 2 may be null and
            // are passed on as they are.
            String urlArg = (String) args.get(0);
            if (urlArg == null) {
              throw new NullPointerException("urlArg unexpectedly null.");
            }
            Map<String, String> headersArg = (Map<String, String>) args.get(1);
            Map<String, Object> paramsArg = (Map<String, Object>) args.get(2);
            if (method.equals("get2")) {
              // The handler returns without replying; the Result from replyWith sends the reply
              // when the api answers.
              api.get2(urlArg, headersArg, paramsArg, replyWith(wrapped, reply));
            } else if (method.equals("post2")) {
              api.post2(urlArg, headersArg, paramsArg, replyWith(wrapped, reply));
            } else {
              // Only postBody reads a fourth argument, the body bytes, and a null body becomes an
              // error reply before the api is called.
              byte[] httpBodyArg = (byte[]) args.get(3);
              if (httpBodyArg == null) {
                throw new NullPointerException("httpBodyArg unexpectedly null.");
              }
              api.postBody(urlArg, headersArg, paramsArg, httpBodyArg, replyWith(wrapped, reply));
            }
          }
          catch (Error | RuntimeException exception) {
            // A throw before the api answers (postBody's unparsable URL) is answered here.
            wrapped.put("error", HttpClientMessages.wrapError(exception));
            reply.reply(wrapped);
          }
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger, "fileup.pigeon.HttpClientApi.setParams", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            ArrayList<Object> args = (ArrayList<Object>) message;
            // setParams needs a non-null map at index 0 and replies with a null result once the
            // api returns.
            Map<String, Object> paramsArg = (Map<String, Object>) args.get(0);
            if (paramsArg == null) {
              throw new NullPointerException("paramsArg unexpectedly null.");
            }
            api.setParams(paramsArg);
            wrapped.put("result", null);
          }
          catch (Error | RuntimeException exception) {
            wrapped.put("error", HttpClientMessages.wrapError(exception));
          }
          reply.reply(wrapped);
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }
}
