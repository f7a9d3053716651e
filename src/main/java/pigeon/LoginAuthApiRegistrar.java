/*
 * Binds a native LoginAuthApi to seven channels under fileup.pigeon.LoginAuthApi, all using
 * LoginAuthApiCodec. authBy and loadUser reply later through a Result lambda, while logout and
 * isSupported reply as soon as the api returns. signOutAll, clearSession and resetAccount share
 * setupVoid. paramOf decodes the required AuthParam for authBy and logout, and a null api removes
 * all seven handlers.
 */
package pigeon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public final class LoginAuthApiRegistrar {
  /** The codec used by LoginAuthApi. */
  public static MessageCodec<Object> getCodec() {
    return LoginAuthMessages.LoginAuthApiCodec.INSTANCE;
  }

  /**
   * Sets up an instance of `LoginAuthApi` to handle messages through the `binaryMessenger`, one
   * channel per method; a null api removes the handlers.
   */
  public static void setup(BinaryMessenger binaryMessenger, LoginAuthMessages.LoginAuthApi api) {
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "fileup.pigeon.LoginAuthApi.authBy", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            // A missing param makes paramOf throw, and the catch below then answers with an error
            // before the api is ever called.
            LoginAuthMessages.AuthParam paramArg = paramOf(message);
            // The reply is sent when the api calls success, which may be later.
            api.authBy(paramArg, result -> {
              wrapped.put("result", result);
              reply.reply(wrapped);
            });
          }
          catch (Error | RuntimeException exception) {
            // Reached when paramOf or authBy throws. The reply is sent here because on the normal
            // path the handler leaves replying to the Result.
            wrapped.put("error", LoginAuthMessages.wrapError(exception));
            reply.reply(wrapped);
          }
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "fileup.pigeon.LoginAuthApi.logout", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            // logout replies with a null result after the api returns; a missing param gives an
            // error reply instead.
            api.logout(paramOf(message));
            wrapped.put("result", null);
          }
          catch (Error | RuntimeException exception) {
            wrapped.put("error", LoginAuthMessages.wrapError(exception));
          }
          reply.reply(wrapped);
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
    // The ternary is needed because evaluating api::signOutAll on a null api would throw a
    // NullPointerException. A null Runnable makes setupVoid remove the handler.
    setupVoid(binaryMessenger, "signOutAll", api == null ? null : api::signOutAll);
    setupVoid(binaryMessenger, "clearSession", api == null ? null : api::clearSession);
    setupVoid(binaryMessenger, "resetAccount", api == null ? null : api::resetAccount);
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "fileup.pigeon.LoginAuthApi.loadUser", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            // loadUser takes no arguments, so the message is ignored and the reply waits for the
            // api's success call.
            api.loadUser(result -> {
              wrapped.put("result", result);
              reply.reply(wrapped);
            });
          }
          catch (Error | RuntimeException exception) {
            wrapped.put("error", LoginAuthMessages.wrapError(exception));
            reply.reply(wrapped);
          }
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(binaryMessenger, "fileup.pigeon.LoginAuthApi.isSupported", getCodec());
      if (api != null) {
        channel.setMessageHandler((message, reply) -> {
          Map<String, Object> wrapped = new HashMap<>();
          try {
            // The Boolean from isSupported becomes the result as it is.
            wrapped.put("result", api.isSupported());
          }
          catch (Error | RuntimeException exception) {
            wrapped.put("error", LoginAuthMessages.wrapError(exception));
          }
          reply.reply(wrapped);
        });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }

  /** The one argument of authBy and logout: the AuthParam at index 0, required. */
  private static LoginAuthMessages.AuthParam paramOf(Object message) {
    // message is the decoded argument list. An empty list makes get(0) throw
    // IndexOutOfBoundsException, which the callers catch and answer as an error.
    ArrayList<Object> args = (ArrayList<Object>) message;
    LoginAuthMessages.AuthParam paramArg = (LoginAuthMessages.AuthParam) args.get(0);
    if (paramArg == null) {
      throw new NullPointerException("paramArg unexpectedly null.");
    }
    return paramArg;
  }

  /** A method without arguments or result: signOutAll, clearSession, resetAccount. */
  private static void setupVoid(BinaryMessenger binaryMessenger, String method, Runnable call) {
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, "fileup.pigeon.LoginAuthApi." + method, getCodec());
    if (call != null) {
      channel.setMessageHandler((message, reply) -> {
        Map<String, Object> wrapped = new HashMap<>();
        try {
          // A RuntimeException or Error from the method becomes an error reply; otherwise the
          // result is null.
          call.run();
          wrapped.put("result", null);
        }
        catch (Error | RuntimeException exception) {
          wrapped.put("error", LoginAuthMessages.wrapError(exception));
        }
        reply.reply(wrapped);
      });
    } else {
      channel.setMessageHandler(null);
    }
  }
}
