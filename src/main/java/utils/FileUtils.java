package utils;

import java.io.File;

public final class FileUtils {

    /** True when the file exists and is a plain file (not a folder). */
    public static boolean isFile(File file) {
        return file.isFile();
    }
}
