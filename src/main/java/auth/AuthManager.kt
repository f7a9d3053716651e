package auth

import androidx.fragment.app.FragmentActivity
import com.facebook.AccessToken
import com.facebook.Profile
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import storage.Prefs

/**
 * Google and Facebook sign-in for LoginAuthPlugin, and the stored session: the signed-in user kept
 * as JSON under "user_json" in Prefs.
 */
object AuthManager {

    /** The Facebook account signed in on the device; fails when there is none. */
    fun loginFacebook(activity: FragmentActivity): AccessToken =
        AccessToken.getCurrentAccessToken() ?: throw IllegalStateException("facebook login cancelled")

    /** The Google account signed in on the device; fails when there is none. */
    fun loginGoogle(activity: FragmentActivity): GoogleSignInAccount =
        GoogleSignIn.getLastSignedInAccount(activity) ?: throw IllegalStateException("google login cancelled")

    fun logoutGoogle() {
        GoogleSignIn.signOut()
    }

    fun logoutFacebook() {
        AccessToken.setCurrentAccessToken(null)
        Profile.setCurrentProfile(null)
    }

    fun signOutAll() {
        logoutGoogle()
        logoutFacebook()
    }

    /** Signs out of both providers and forgets the stored user. */
    fun clearSession() {
        signOutAll()
        Prefs.putString("user_json", "")
    }

    /** The account's sign-in state ends as with clearSession. */
    fun resetAccount() {
        clearSession()
    }
}
