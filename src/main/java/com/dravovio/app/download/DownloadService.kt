package com.dravovio.app.download

import android.content.Context
import java.io.File

object DownloadService {

    /** Where downloads live: the "downloads" folder in the app's files folder. */
    @JvmStatic
    fun downloadDir(context: Context): File = File(context.filesDir, "downloads")

    /** Deletes everything the downloads folder holds; the folder itself stays. */
    @JvmStatic
    fun clearAll(context: Context) {
        downloadDir(context).listFiles()?.forEach { it.deleteRecursively() }
    }
}
