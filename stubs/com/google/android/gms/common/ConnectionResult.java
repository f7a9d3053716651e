/* Stand-in for Play services (not rebuilt): the availability codes that the project reads. */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
