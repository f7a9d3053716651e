/*
 * Stand-in for the maker's media-encryption library (not in this project): finds the index of an
 * encrypted media file. A file counts as encrypted here when it ends with the stand-in's own index
 * trailer of 36 bytes, big-endian (as DataOutputStream writes them):
 *
 *   long duration, int videoWidth, int videoHeight, long videoDuration, int videoDegree,
 *   then the 8 ASCII bytes "DVENCIDX".
 *
 * Every other file, and every path that is not a readable file, has no index (null). The flag and
 * the context of getEncryptIndex are not used by this stand-in.
 */
package encryption;

import android.content.Context;

import com.dravovio.library.encrypt.EncryptIndex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class EncryptHelper {
    private static final byte[] MAGIC = "DVENCIDX".getBytes(StandardCharsets.US_ASCII);
    private static final int TRAILER_SIZE = 28 + MAGIC.length;

    public static EncryptIndex getEncryptIndex(String path, boolean flag, Context context) {
        File file = new File(path);
        if (!file.isFile() || file.length() < TRAILER_SIZE) {
            return null;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(file.length() - TRAILER_SIZE);
            EncryptIndex index = new EncryptIndex();
            index.duration = in.readLong();
            index.videoWidth = in.readInt();
            index.videoHeight = in.readInt();
            index.videoDuration = in.readLong();
            index.videoDegree = in.readInt();
            byte[] magic = new byte[MAGIC.length];
            in.readFully(magic);
            return Arrays.equals(magic, MAGIC) ? index : null;
        } catch (IOException e) {
            return null;
        }
    }
}
