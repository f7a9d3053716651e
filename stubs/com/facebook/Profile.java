/*
 * Stand-in for the Facebook Login SDK (not rebuilt): the signed-in user's profile. There is none
 * until code sets a current profile (tests do); setting null clears it.
 */
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile current;

    private final Uri pictureUri;

    public Profile(Uri pictureUri) {
        this.pictureUri = pictureUri;
    }

    public Uri getPictureUri() {
        return pictureUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
