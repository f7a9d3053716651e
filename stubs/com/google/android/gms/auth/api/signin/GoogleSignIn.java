/*
 * Stand-in for Google Sign-In of Play services (not rebuilt): who is signed in on the device, and
 * signing out. Nobody is signed in until code signs an account in (tests do).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private static GoogleSignInAccount signedIn;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static void signIn(GoogleSignInAccount account) {
        signedIn = account;
    }

    public static void signOut() {
        signedIn = null;
    }
}
