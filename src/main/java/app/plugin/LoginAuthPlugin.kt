/*
 * Routes Flutter's login calls to native Google and Facebook sign-in through AuthManager. It also
 * exposes logout, session clearing, account reset and a one-time read of a stored user.
 * Registering with the engine's messenger makes this object the handler. The activity captured on
 * attach is what authBy and the Play services check depend on, so both do nothing until an
 * activity is attached and again after it detaches. Sign-in runs in a main-thread coroutine whose
 * exception handler turns any thrown failure into an unsuccessful AuthResult, so callers receive a
 * result value rather than a channel error.
 */
package app.plugin

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import auth.AuthManager
import appcontext.AppContext
import com.facebook.Profile
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.dravovio.app.bean.User
import com.dravovio.app.download.DownloadService
import com.dravovio.app.init.DownloadInitializer
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import log.Logger
import pigeon.LoginAuthApiRegistrar
import pigeon.LoginAuthMessages
import serializer.QueryEncoder
import storage.Prefs
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class LoginAuthPlugin : FlutterPlugin, LoginAuthMessages.LoginAuthApi, ActivityAware {
    /**
     * Set when an activity attaches and cleared when it detaches; the configuration-change
     * callbacks leave it unchanged.
     */
    var activity: Activity? = null
    override fun logout(param: LoginAuthMessages.AuthParam) {
        // Only Google and Facebook have a logout path; any other type is logged and otherwise
        // ignored.
        when (param.authType) {
            LoginAuthMessages.AuthType.google -> {
                AuthManager.logoutGoogle()
            }

            LoginAuthMessages.AuthType.facebook -> {
                AuthManager.logoutFacebook()
            }

            else -> {
                Logger.warn("FeatureLoginAuthPlugin", "not support logout auth by " + param.authType)
            }
        }
    }

    override fun signOutAll() {
        AuthManager.signOutAll()
    }

    /**
     * Ends the auth session and resets download initialization but leaves downloaded data in
     * place, unlike resetAccount.
     */
    override fun clearSession() {
        AuthManager.clearSession()
        DownloadInitializer.reset()
    }

    override fun resetAccount() {
        // Clears all downloads before resetting the account, then resets download initialization
        // just as clearSession does.
        DownloadService.clearAll(AppContext.getContext())
        AuthManager.resetAccount()
        DownloadInitializer.reset()
    }

    /**
     * Reads the user JSON stored under user_json, converts it with buildUserInfo, and always
     * blanks the key afterwards, so the stored user is handed over only once: the first call can
     * return the user, and a second call returns null. An empty string is reported as null without
     * being parsed.
     */
    override fun loadUser(callback: LoginAuthMessages.Result<LoginAuthMessages.UserInfo>?) {
        val userJson = Prefs.getString("user_json")
        val user =
            if (userJson.isNotEmpty()) QueryEncoder.gson.fromJson(userJson, User::class.java) else null
        if (user != null) {
            callback?.success(buildUserInfo(user))
        } else {
            callback?.success(null)
        }
        Prefs.putString("user_json", "")
    }

    /**
     * Coroutine exception handler for authBy: a thrown failure reaches Flutter as success with
     * success=false and the exception's message.
     */
    private class AuthErrorHandler(
        key: CoroutineExceptionHandler.Key,
        private val callback: LoginAuthMessages.Result<LoginAuthMessages.AuthResult?>?
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            callback?.success(
                LoginAuthMessages.AuthResult.Builder()
                    .setSuccess(false)
                    .setMessage(exception.message)
                    .build()
            )
        }
    }

    override fun authBy(
        param: LoginAuthMessages.AuthParam,
        callback: LoginAuthMessages.Result<LoginAuthMessages.AuthResult?>?
    ) {
        // Sign-in needs a FragmentActivity; without one Flutter gets an unsuccessful result and
        // nothing is launched.
        val activity = activity as? FragmentActivity
        if (activity == null) {
            callback?.success(
                LoginAuthMessages.AuthResult.Builder()
                    .setSuccess(false)
                    .setMessage("activity is null")
                    .build()
            )
            return
        }
        MainScope().launch(
            AuthErrorHandler(CoroutineExceptionHandler.Key, callback)
        ) {
            if (param.authType === LoginAuthMessages.AuthType.facebook) {
                // The access token's token string becomes the idToken sent to Flutter.
                val token = AuthManager.loginFacebook(activity)
                val idToken = token.token
                // Without a profile picture, fall back to the Graph API picture of the user
                val iconUrl = if (null != Profile.getCurrentProfile()?.pictureUri) {
                    Profile.getCurrentProfile()?.pictureUri?.toString() ?: ""
                } else {
                    "https://graph.facebook.com/" + token.userId + "/picture?type=large"
                }
                callback?.success(
                    LoginAuthMessages.AuthResult.Builder()
                        .setSuccess(true)
                        .setIdToken(idToken)
                        .setIconUrl(iconUrl)
                        .setAuthType(param.authType)
                        .build()
                )
            } else if (param.authType === LoginAuthMessages.AuthType.google) {
                // Gives the same reply shape as the Facebook branch, using the Google account's ID
                // token and photo URL.
                val account = AuthManager.loginGoogle(activity)
                val idToken = account.idToken
                val iconUrl = account.photoUrl?.toString() ?: ""
                callback?.success(
                    LoginAuthMessages.AuthResult.Builder()
                        .setSuccess(true)
                        .setIdToken(idToken)
                        .setIconUrl(iconUrl)
                        .setAuthType(param.authType)
                        .build()
                )
            } else {
                // Any other auth type gets an unsuccessful result whose message names the type.
                callback?.success(
                    LoginAuthMessages.AuthResult.Builder()
                        .setSuccess(false)
                        .setMessage("not support " + param.authType + " auth")
                        .build()
                )
            }
        }
    }

    override fun isSupported(): Boolean {
        return isGooglePlayAvailable
    }

    /**
     * True only when an activity is attached and Google Play services reports SUCCESS for it;
     * every other ConnectionResult code counts as unavailable.
     */
    val isGooglePlayAvailable: Boolean
        get() {
            val currentActivity = activity ?: return false
            return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(currentActivity) == ConnectionResult.SUCCESS
        }

    /**
     * Copies identity and token fields from the stored user; every timestamp and numeric field is
     * set to 0 whatever the stored user holds.
     */
    fun buildUserInfo(user: User): LoginAuthMessages.UserInfo {
        return LoginAuthMessages.UserInfo.Builder()
            .setAvatar(user.avatar)
            .setUid(user.uid)
            .setNickname(user.nickname)
            .setOpenId(user.openId)
            .setToken(user.token)
            .setRefreshToken(user.refreshToken)
            .setCreateTime(0L)
            .setUpdateTime(0L)
            .setExpireTime(0L)
            .setLevel(0L)
            .setScore(0L)
            .setSource(0L)
            .build()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.getActivity()
    }

    override fun onDetachedFromActivityForConfigChanges() {}
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}
    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Registering this instance makes it receive LoginAuthApi calls; passing null on detach
        // unregisters it.
        LoginAuthApiRegistrar.setup(binding.binaryMessenger, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        LoginAuthApiRegistrar.setup(binding.binaryMessenger, null)
    }
}
