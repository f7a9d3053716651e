package ioutils;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // quietly: a failed close is not reported
        }
    }
}
