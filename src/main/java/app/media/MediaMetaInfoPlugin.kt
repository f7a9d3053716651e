/*
 * Reports a media item's duration to Flutter, answering each getMetaInfo request with one success
 * or error reply. The plugin registers itself as the message handler when attached to the engine
 * and clears the handler with null when detached, so requests only reach it in between. An
 * encryption index lookup comes first, and the media is opened with MediaMetadataRetriever only
 * when that lookup yields nothing.
 */
package app.media

import android.media.MediaMetadataRetriever
import android.net.Uri
import utils.FileUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import appcontext.AppContext
import encryption.EncryptHelper

class MediaMetaInfoPlugin : FlutterPlugin, MediaMetaInfo.MediaMetaInfoApi {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        MediaMetaInfoSetup.register(binding.binaryMessenger, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        MediaMetaInfoSetup.register(binding.binaryMessenger, null)
    }

    override fun getMetaInfo(
        mediaPath: String,
        callback: MediaMetaInfo.MediaMetaInfoCallback<MediaMetaInfo.MediaMetaData?>?
    ) {
        // Metadata is read off the main thread; results are delivered on the main thread
        MainScope().launch(Dispatchers.IO) {
            // A non-null index supplies the duration by itself, and no retriever is created.
            val index = EncryptHelper.getEncryptIndex(mediaPath, false, AppContext.getContext())
            if (index != null) {
                Logger.i("MediaMetaInfoPlugin", "mediaPath = $mediaPath is encrypt media, duration: ${index.duration}")
                withContext(Dispatchers.Main) {
                    callback?.success(
                        MediaMetaInfo.MediaMetaData.MediaMetaDataBuilder().setDuration(index.duration).build()
                    )
                }
                return@launch
            } else {
                val retriever = MediaMetadataRetriever()
                try {
                    // A path that FileUtils.isFile accepts becomes a file Uri; any other string,
                    // such as a content Uri, is parsed as a Uri as it stands.
                    retriever.setDataSource(
                        AppContext.getContext(),
                        if (FileUtils.isFile(File(mediaPath))) Uri.fromFile(File(mediaPath)) else Uri.parse(
                            mediaPath
                        )
                    )
                    // The duration is in milliseconds. A missing key gives 0, while a non-numeric
                    // value throws NumberFormatException and ends in the catch below.
                    val duration =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            ?.toLong() ?: 0
                    Logger.i("MediaMetaInfoPlugin", "mediaPath = $mediaPath is not encrypt media, duration: $duration}")
                    withContext(Dispatchers.Main){
                        callback?.success(
                            MediaMetaInfo.MediaMetaData.MediaMetaDataBuilder()
                                .setDuration(duration).build()
                        )
                    }
                    return@launch
                } catch (throwable: Throwable) {
                    // Because Throwable is caught, any failure in opening or reading the media
                    // reaches the Dart side as onError, delivered on the main thread.
                    Logger.e("MediaMetaInfoPlugin", "meta mediaPath = $mediaPath error: ${throwable.message }")
                    withContext(Dispatchers.Main){
                        callback?.onError(throwable)
                    }
                    return@launch
                } finally {
                    // This runs on every path through the try, including the returns, so each call
                    // releases its retriever exactly once.
                    retriever.release()
                }
            }

        }
    }

}
