/*
 * Robolectric tests of the login plugin on a full FlutterEngine that is also attached to a
 * FragmentActivity. Each pigeon method is called from the Dart side through DartEnd. The tests set
 * sign-in state directly through static calls on the Google and Facebook classes: a current token
 * or account makes authBy succeed, and without one it reports a cancelled login. Other tests check
 * logout of one provider or both, clearing the session with or without deleting downloads, a
 * one-time user hand-over, and a support check. tearDown signs out of both, clears the Facebook
 * token and profile and resets the download initializer flag, since all of them are static.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.dravovio.app.download.DownloadService;
import com.dravovio.app.init.DownloadInitializer;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MessageCodec;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pigeon.LoginAuthApiRegistrar;
import pigeon.LoginAuthMessages.AuthParam;
import pigeon.LoginAuthMessages.AuthResult;
import pigeon.LoginAuthMessages.AuthType;
import pigeon.LoginAuthMessages.UserInfo;
import storage.Prefs;

@RunWith(RobolectricTestRunner.class)
public class LoginAuthPluginTest {
    private static final String API = "fileup.pigeon.LoginAuthApi.";
    private static final MessageCodec<Object> CODEC = LoginAuthApiRegistrar.getCodec();
    private Application app;
    private FlutterEngine engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        engine = new FlutterEngine(app);
        engine.getPlugins().add(new LoginAuthPlugin());
        // The plugin gets an activity as well as the engine;
        // isSupportedFollowsPlayServicesOnTheDevice later detaches it to see the result change.
        engine.getPlugins().attachToActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get());
    }

    @After
    public void tearDown() {
        GoogleSignIn.signOut();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        DownloadInitializer.reset();
    }

    /**
     * Sets only the type. A null type is allowed and is used for the unsupported case.
     */
    private static AuthParam param(AuthType type) {
        AuthParam param = new AuthParam();
        param.setAuthType(type);
        return param;
    }

    @Test
    public void authByFacebook() {
        AuthResult result = (AuthResult) DartEnd.call(engine.getDartExecutor(), API + "authBy", CODEC,
                List.of(param(AuthType.facebook))).get("result");
        // No current token, so the Facebook login is reported as cancelled instead of failing with
        // an error.
        assertFalse(result.getSuccess());
        assertEquals("facebook login cancelled", result.getMessage());

        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "42"));
        result = (AuthResult) DartEnd.call(engine.getDartExecutor(), API + "authBy", CODEC,
                List.of(param(AuthType.facebook))).get("result");
        assertTrue(result.getSuccess());
        assertEquals("fb-token", result.getIdToken());
        // Without a profile, the icon URL is a Graph picture URL built from the token's user id,
        // 42.
        assertEquals("https://graph.facebook.com/42/picture?type=large", result.getIconUrl());
        assertEquals(AuthType.facebook, result.getAuthType());

        Profile.setCurrentProfile(new Profile(Uri.parse("https://pics/42.jpg")));
        result = (AuthResult) DartEnd.call(engine.getDartExecutor(), API + "authBy", CODEC,
                List.of(param(AuthType.facebook))).get("result");
        // The picture URI of a current profile takes precedence over the built URL.
        assertEquals("https://pics/42.jpg", result.getIconUrl());
    }

    @Test
    public void authByGoogleAndWithoutType() {
        AuthResult result = (AuthResult) DartEnd.call(engine.getDartExecutor(), API + "authBy", CODEC,
                List.of(param(AuthType.google))).get("result");
        assertFalse(result.getSuccess());
        assertEquals("google login cancelled", result.getMessage());

        GoogleSignIn.signIn(new GoogleSignInAccount("g-token", Uri.parse("https://pics/g.jpg")));
        result = (AuthResult) DartEnd.call(engine.getDartExecutor(), API + "authBy", CODEC,
                List.of(param(AuthType.google))).get("result");
        assertTrue(result.getSuccess());
        assertEquals("g-token", result.getIdToken());
        // The account's photo URI becomes the icon URL.
        assertEquals("https://pics/g.jpg", result.getIconUrl());
        assertEquals(AuthType.google, result.getAuthType());

        result = (AuthResult) DartEnd.call(engine.getDartExecutor(), API + "authBy", CODEC,
                List.of(param(null))).get("result");
        assertFalse(result.getSuccess());
        // A null type fails with a message in the result rather than an error reply.
        assertEquals("not support null auth", result.getMessage());
    }

    private void signInBoth() {
        // The Google account has no photo here; only the signed-in state matters for logout.
        GoogleSignIn.signIn(new GoogleSignInAccount("g-token", null));
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "42"));
    }

    @Test
    public void logoutEachTypeAndSignOutAll() {
        signInBoth();
        DartEnd.call(engine.getDartExecutor(), API + "logout", CODEC, List.of(param(AuthType.google)));
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        // Logging out of Google clears only the Google account, and the Facebook token stays.
        assertNotNull(AccessToken.getCurrentAccessToken());
        DartEnd.call(engine.getDartExecutor(), API + "logout", CODEC, List.of(param(AuthType.facebook)));
        assertNull(AccessToken.getCurrentAccessToken());

        signInBoth();
        // signOutAll takes no arguments and clears both sessions.
        DartEnd.call(engine.getDartExecutor(), API + "signOutAll", CODEC, List.of());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void clearSessionKeepsDownloadsAndResetAccountClearsThem() throws Exception {
        // The file is placed in the download directory so the test can tell whether a reset
        // deletes downloads.
        File download = new File(DownloadService.downloadDir(app), "movie.mp4");
        assertTrue(download.getParentFile().mkdirs() && download.createNewFile());
        signInBoth();
        Prefs.putString("user_json", "{\"uid\":\"7\"}");
        DownloadInitializer.setInitialized(true);
        // clearSession signs out of both providers, sets the stored user JSON to an empty string
        // and clears the initialized flag, but keeps downloaded files.
        DartEnd.call(engine.getDartExecutor(), API + "clearSession", CODEC, List.of());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", Prefs.getString("user_json"));
        assertFalse(DownloadInitializer.getInitialized());
        assertTrue(download.exists());

        DownloadInitializer.setInitialized(true);
        // resetAccount also clears the initialized flag and, unlike clearSession, deletes the
        // downloaded file.
        DartEnd.call(engine.getDartExecutor(), API + "resetAccount", CODEC, List.of());
        assertFalse(download.exists());
        assertFalse(DownloadInitializer.getInitialized());
    }

    @Test
    public void loadUserHandsTheStoredUserOverOnce() {
        Prefs.putString("user_json", "{\"uid\":\"7\",\"nickname\":\"Ann\",\"token\":\"t\"}");
        // The stored JSON is parsed into a UserInfo.
        UserInfo user = (UserInfo) DartEnd.call(engine.getDartExecutor(), API + "loadUser", CODEC, List.of()).get("result");
        assertEquals("7", user.getUid());
        assertEquals("Ann", user.getNickname());
        // A second load returns null, so the stored user is handed over only once.
        assertNull(DartEnd.call(engine.getDartExecutor(), API + "loadUser", CODEC, List.of()).get("result"));
    }

    @Test
    public void isSupportedFollowsPlayServicesOnTheDevice() {
        // Without the Play services package installed, isSupported is false.
        assertFalse((Boolean) DartEnd.call(engine.getDartExecutor(), API + "isSupported", CODEC, List.of()).get("result"));
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package by that name in the shadow package manager is enough to make
        // isSupported true.
        shadowOf(app.getPackageManager()).installPackage(gms);
        assertTrue((Boolean) DartEnd.call(engine.getDartExecutor(), API + "isSupported", CODEC, List.of()).get("result"));
        engine.getPlugins().detachFromActivity();
        // Once detached from the activity, the result is false again, even with the package still
        // installed.
        assertFalse((Boolean) DartEnd.call(engine.getDartExecutor(), API + "isSupported", CODEC, List.of()).get("result"));
    }
}
