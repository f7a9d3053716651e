/*
 * Defines the records sent between Dart and the native sign-in code (AuthParam, AuthResult and
 * UserInfo), along with the AuthType enum, the callback and api interfaces, and the codec. Each
 * record turns into a map keyed by field name. The codec writes a tag from 128 to 130 followed by
 * that map and reads it back through the matching fromMap. Enums travel as their index and whole
 * numbers come back as Long, through the shared helpers toAuthType and toLong.
 */
package pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import app.media.PigeonUtils;
import io.flutter.plugin.common.StandardMessageCodec;

/** The messages of LoginAuthApi, Flutter's sign-in calls; LoginAuthApiRegistrar binds them. */
public class LoginAuthMessages {

  /** Sent on the wire as its index. */
  public enum AuthType {
    /**
     * This number is the one written on the wire, but toAuthType looks it up by position in
     * values(), so the declared order must stay google first, then facebook.
     */
    google(0),
    facebook(1);

    final int index;

    AuthType(final int index) {
      this.index = index;
    }
  }

  /**
   * Null stays null. Any other value must be an Integer: 1 yields facebook, and an index other
   * than 0 or 1 throws ArrayIndexOutOfBoundsException.
   */
  private static @Nullable AuthType toAuthType(@Nullable Object index) {
    return index == null ? null : AuthType.values()[(Integer) index];
  }

  /**
   * The codec may decode a small number as Integer and a large one as Long. Going through Number
   * accepts both, so an Integer 42 becomes 42L, and any non-number throws ClassCastException.
   */
  private static @Nullable Long toLong(@Nullable Object value) {
    return value == null ? null : ((Number) value).longValue();
  }

  /**
   * Carries only the sign-in provider. A param with no type is still accepted here and goes out
   * with a null authType.
   */
  public static class AuthParam {
    private @Nullable AuthType authType;

    public @Nullable AuthType getAuthType() {
      return authType;
    }

    public void setAuthType(@Nullable AuthType setterArg) {
      this.authType = setterArg;
    }

    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      // The enum goes out as its index; facebook, for example, is written as 1.
      toMapResult.put("authType", authType == null ? null : authType.index);
      return toMapResult;
    }

    static @NonNull AuthParam fromMap(@NonNull Map<String, Object> map) {
      AuthParam pigeonResult = new AuthParam();
      // Reverses toMap; a map without authType yields a param whose type is null.
      pigeonResult.setAuthType(toAuthType(map.get("authType")));
      return pigeonResult;
    }
  }

  /**
   * Has no public setters, so its values are set through its Builder or by fromMap.
   */
  public static class AuthResult {
    private @Nullable Boolean success;
    private @Nullable String message;
    private @Nullable String idToken;
    private @Nullable String iconUrl;
    private @Nullable AuthType authType;

    public @Nullable Boolean getSuccess() {
      return success;
    }

    public @Nullable String getMessage() {
      return message;
    }

    public @Nullable String getIdToken() {
      return idToken;
    }

    public @Nullable String getIconUrl() {
      return iconUrl;
    }

    public @Nullable AuthType getAuthType() {
      return authType;
    }

    public static final class Builder {
      /**
       * The builder fills a single instance, and build returns that same object. Setter calls made
       * after build therefore still change the result already returned.
       */
      private final AuthResult pigeonReturn = new AuthResult();

      public @NonNull Builder setSuccess(@Nullable Boolean setterArg) {
        pigeonReturn.success = setterArg;
        return this;
      }

      public @NonNull Builder setMessage(@Nullable String setterArg) {
        pigeonReturn.message = setterArg;
        return this;
      }

      public @NonNull Builder setIdToken(@Nullable String setterArg) {
        pigeonReturn.idToken = setterArg;
        return this;
      }

      public @NonNull Builder setIconUrl(@Nullable String setterArg) {
        pigeonReturn.iconUrl = setterArg;
        return this;
      }

      public @NonNull Builder setAuthType(@Nullable AuthType setterArg) {
        pigeonReturn.authType = setterArg;
        return this;
      }

      public @NonNull AuthResult build() {
        return pigeonReturn;
      }
    }

    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("success", success);
      toMapResult.put("message", message);
      toMapResult.put("idToken", idToken);
      toMapResult.put("iconUrl", iconUrl);
      // authType is the only converted field; the other four go out unchanged.
      toMapResult.put("authType", authType == null ? null : authType.index);
      return toMapResult;
    }

    static @NonNull AuthResult fromMap(@NonNull Map<String, Object> map) {
      // Each value is cast to its field's type, and a value of another type throws
      // ClassCastException.
      return new Builder()
          .setSuccess((Boolean) map.get("success"))
          .setMessage((String) map.get("message"))
          .setIdToken((String) map.get("idToken"))
          .setIconUrl((String) map.get("iconUrl"))
          .setAuthType(toAuthType(map.get("authType")))
          .build();
    }
  }

  /**
   * Only uid and nickname have getters; the other fields are read only through toMap.
   */
  public static class UserInfo {
    private @Nullable String avatar;
    private @Nullable String uid;
    private @Nullable String nickname;
    private @Nullable String openId;
    private @Nullable String token;
    private @Nullable String refreshToken;
    /**
     * The six numeric fields are Long because fromMap widens whatever integer type the codec
     * decodes.
     */
    private @Nullable Long createTime;
    private @Nullable Long updateTime;
    private @Nullable Long expireTime;
    private @Nullable Long level;
    private @Nullable Long score;
    private @Nullable Long source;

    public @Nullable String getUid() {
      return uid;
    }

    public @Nullable String getNickname() {
      return nickname;
    }

    public static final class Builder {
      /**
       * As with AuthResult, build returns this same instance rather than a copy.
       */
      private final UserInfo pigeonReturn = new UserInfo();

      public @NonNull Builder setAvatar(@Nullable String setterArg) {
        pigeonReturn.avatar = setterArg;
        return this;
      }

      public @NonNull Builder setUid(@Nullable String setterArg) {
        pigeonReturn.uid = setterArg;
        return this;
      }

      public @NonNull Builder setNickname(@Nullable String setterArg) {
        pigeonReturn.nickname = setterArg;
        return this;
      }

      public @NonNull Builder setOpenId(@Nullable String setterArg) {
        pigeonReturn.openId = setterArg;
        return this;
      }

      public @NonNull Builder setToken(@Nullable String setterArg) {
        pigeonReturn.token = setterArg;
        return this;
      }

      public @NonNull Builder setRefreshToken(@Nullable String setterArg) {
        pigeonReturn.refreshToken = setterArg;
        return this;
      }

      public @NonNull Builder setCreateTime(@Nullable Long setterArg) {
        pigeonReturn.createTime = setterArg;
        return this;
      }

      public @NonNull Builder setUpdateTime(@Nullable Long setterArg) {
        pigeonReturn.updateTime = setterArg;
        return this;
      }

      public @NonNull Builder setExpireTime(@Nullable Long setterArg) {
        pigeonReturn.expireTime = setterArg;
        return this;
      }

      public @NonNull Builder setLevel(@Nullable Long setterArg) {
        pigeonReturn.level = setterArg;
        return this;
      }

      public @NonNull Builder setScore(@Nullable Long setterArg) {
        pigeonReturn.score = setterArg;
        return this;
      }

      public @NonNull Builder setSource(@Nullable Long setterArg) {
        pigeonReturn.source = setterArg;
        return this;
      }

      public @NonNull UserInfo build() {
        return pigeonReturn;
      }
    }

    @NonNull
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("avatar", avatar);
      toMapResult.put("uid", uid);
      toMapResult.put("nickname", nickname);
      toMapResult.put("openId", openId);
      toMapResult.put("token", token);
      toMapResult.put("refreshToken", refreshToken);
      // The six Long fields are written with the standard codec's 64-bit integer type.
      toMapResult.put("createTime", createTime);
      toMapResult.put("updateTime", updateTime);
      toMapResult.put("expireTime", expireTime);
      toMapResult.put("level", level);
      toMapResult.put("score", score);
      toMapResult.put("source", source);
      return toMapResult;
    }

    static @NonNull UserInfo fromMap(@NonNull Map<String, Object> map) {
      // Strings are cast directly, while each number goes through toLong. An Integer from the wire
      // is therefore accepted for fields declared as Long.
      return new Builder()
          .setAvatar((String) map.get("avatar"))
          .setUid((String) map.get("uid"))
          .setNickname((String) map.get("nickname"))
          .setOpenId((String) map.get("openId"))
          .setToken((String) map.get("token"))
          .setRefreshToken((String) map.get("refreshToken"))
          .setCreateTime(toLong(map.get("createTime")))
          .setUpdateTime(toLong(map.get("updateTime")))
          .setExpireTime(toLong(map.get("expireTime")))
          .setLevel(toLong(map.get("level")))
          .setScore(toLong(map.get("score")))
          .setSource(toLong(map.get("source")))
          .build();
    }
  }

  /** Answers an asynchronous call; the reply is sent when success is called. */
  public interface Result<T> {
    /**
     * There is no error method, so a failure can reach Dart only by throwing before authBy or
     * loadUser returns; the registrar catches that throw.
     */
    void success(T result);
  }

  /**
   * Implemented natively and bound by LoginAuthApiRegistrar. authBy and loadUser answer through
   * their Result, and the other methods answer by returning.
   */
  public interface LoginAuthApi {
    void authBy(@NonNull AuthParam param, Result<AuthResult> result);

    void logout(@NonNull AuthParam param);

    void signOutAll();

    void clearSession();

    void resetAccount();

    void loadUser(Result<UserInfo> result);

    @NonNull
    Boolean isSupported();
  }

  /** AuthParam, AuthResult and UserInfo travel as their maps under tags 128, 129 and 130. */
  public static class LoginAuthApiCodec extends StandardMessageCodec {
    public static final LoginAuthApiCodec INSTANCE = new LoginAuthApiCodec();

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        // (byte) 128 is -128, the value that a signed read of the tag byte produces.
        case (byte) 128:
          // readValue decodes the map that follows the tag, and fromMap then rebuilds the record
          // from it.
          return AuthParam.fromMap((Map<String, Object>) readValue(buffer));

        case (byte) 129:
          return AuthResult.fromMap((Map<String, Object>) readValue(buffer));

        case (byte) 130:
          return UserInfo.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      // Each record writes its tag and then its map through writeValue. Values nested inside the
      // map are therefore encoded by this same codec.
      if (value instanceof AuthParam) {
        stream.write(128);
        writeValue(stream, ((AuthParam) value).toMap());
      } else if (value instanceof AuthResult) {
        stream.write(129);
        writeValue(stream, ((AuthResult) value).toMap());
      } else if (value instanceof UserInfo) {
        stream.write(130);
        writeValue(stream, ((UserInfo) value).toMap());
      } else {
        // Everything else, including the maps written above, uses the standard encoding.
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Every handler in LoginAuthApiRegistrar uses this to build its error reply.
   */
  public static Map<String, Object> wrapError(Throwable throwable) {
    return PigeonUtils.buildErrorMap(throwable);
  }
}
