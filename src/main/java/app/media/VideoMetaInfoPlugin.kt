/*
 * Answers Flutter requests for a video's width, height, duration and rotation, and for a JPEG
 * thumbnail of it. getMetaInfo runs on the calling thread and replies through the callback before
 * it returns. It takes the four values from an encryption index when one exists and otherwise from
 * MediaMetadataRetriever. loadThumbnail only queues a Coil image request, and the
 * ThumbnailCallback listener later turns the decoded image into JPEG bytes or forwards the
 * failure. Registration with the binary messenger follows attach and detach, and null clears the
 * handler.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import utils.FileUtils
import utils.StringUtils
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.Coil
import androidx.core.graphics.drawable.toBitmap
import com.dravovio.library.encrypt.EncryptIndex
import io.flutter.embedding.engine.plugins.FlutterPlugin
import java.io.ByteArrayOutputStream
import java.io.File
import logging.Logger
import ioutils.IoUtils
import appcontext.AppContext
import encryption.EncryptHelper

class VideoMetaInfoPlugin :
    FlutterPlugin, VideoMetaInfo.VideoMetaInfoApi {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        VideoMetaInfo.VideoMetaInfoApi.setup(binding.binaryMessenger, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        VideoMetaInfo.VideoMetaInfoApi.setup(binding.binaryMessenger, null)
    }


    override fun getMetaInfo(
        videoPath: String,
        callback: VideoMetaInfo.VideoMetaInfoCallback<VideoMetaInfo.VideoMetaData?>?
    ) {
        // A non-null index supplies all four values, and the retriever is skipped entirely.
        val encryptIndex: EncryptIndex? =
            EncryptHelper.getEncryptIndex(videoPath, false, AppContext.getContext())
        if (encryptIndex != null) {
            Logger.i(
                "VideoMetaInfoPlugin",
                "videoPath = $videoPath is encrypt video, duration: ${encryptIndex.duration}"
            )
            val width: Long = encryptIndex.videoWidth.toLong()
            val height: Long = encryptIndex.videoHeight.toLong()
            val duration: Long = encryptIndex.videoDuration.toLong()
            val degree: Long = encryptIndex.videoDegree.toLong()
            val builder =
                VideoMetaInfo.VideoMetaData.VideoMetaDataBuilder()
            builder.setWidth(width).setHeight(height).setDuration(duration)
                .setDegree(degree)
            callback?.success(builder.build())
            return
        }
        // The retriever is declared nullable outside the try so that finally can still run when
        // construction or setDataSource throws, releasing only what was created.
        var retriever: MediaMetadataRetriever? = null
        try {
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(
                AppContext.getContext(),
                if (FileUtils.isFile(File(videoPath))) Uri.fromFile(File(videoPath)) else Uri.parse(
                    videoPath
                )
            )
            // Each key is read twice, once for the null test and once to parse. A missing value
            // gives 0, and a value such as "1920" gives 1920.
            val width =
                (if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) == null) 0 else retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                )!!
                    .toLong())
            val height =
                (if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) == null) 0 else retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                )!!
                    .toLong())
            // Rotation is kept as a string first so that a missing key and an empty string both
            // fall back to 0 below, while "90" becomes 90.
            var degreeStr: String =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    ?: ""
            // The duration is in milliseconds, so "12345" becomes 12345.
            val duration: Long =
                if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) == null) 0 else retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION
                )!!
                    .toLong()
            val degree: Long = if (StringUtils.isEmpty(degreeStr)) 0 else degreeStr.toLong()
            val builder =
                VideoMetaInfo.VideoMetaData.VideoMetaDataBuilder()
            builder.setWidth(width).setHeight(height).setDuration(duration)
                .setDegree(degree)
            Logger.i(
                "VideoMetaInfoPlugin",
                "videoPath = $videoPath is not encrypt video, duration: ${duration}}"
            )
            callback?.success(builder.build())
            return
        } catch (e: Exception) {
            // Failures in setDataSource and NumberFormatException from any toLong land here as an
            // error reply; only subclasses of Exception are caught.
            Logger.e("VideoMetaInfoPlugin", "meta videoPath = $videoPath is not encrypt video, error: ${e.message}")
            callback?.onError(e)
        } finally {
            // This also runs after the early return in the try.
            retriever?.release()
        }
    }


    override fun loadThumbnail(
        videoPath: String,
        width: Long,
        height: Long,
        rotateAngel: Long,
        callback: VideoMetaInfo.VideoMetaInfoCallback<ByteArray>
    ) {

        Logger.e("VideoMetaInfoPlugin", "start load thumbnailData videoPath = $videoPath")
        val imageLoader = Coil.imageLoader(AppContext.getContext())
        // The Long width and height are narrowed with toInt, and Coil is asked to size the decoded
        // image to them.
        val request = ImageRequest.Builder(AppContext.getContext())
            .allowHardware(true)
            .data(videoPath)
            .size(width.toInt(), height.toInt())
            .listener(ThumbnailCallback(videoPath, callback))
            .build()

        // enqueue returns at once, so the reply comes later from the listener, not from this
        // method.
        imageLoader.enqueue(request)
    }

    /**
     * Bridges Coil's request events to the Flutter callback, and keeps the path only for log
     * messages.
     */
    class ThumbnailCallback(
        val videoPath: String,
        val callback: VideoMetaInfo.VideoMetaInfoCallback<ByteArray>
    ) :
        ImageRequest.Listener {

        override fun onError(request: ImageRequest, result: ErrorResult) {
            Logger.w("VideoMetaInfoPlugin", "videoPath = $videoPath thumbnailData error:${result.throwable.message}")
            callback.onError(result.throwable)
        }

        /**
         * Cancellation and start report nothing to the callback.
         */
        override fun onCancel(request: ImageRequest) {

        }

        override fun onStart(request: ImageRequest) {

        }

        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
            Logger.e("VideoMetaInfoPlugin", "videoPath = $videoPath thumbnailData successResult $result")
            // For a BitmapDrawable, toBitmap can return the drawable's own bitmap, while other
            // drawables are drawn into a newly created one.
            val bitmap: Bitmap = result.drawable.toBitmap()
            var outStream: ByteArrayOutputStream? = null
            try {
                outStream = ByteArrayOutputStream()
                // The JPEG is encoded at quality 50. All bytes are written to outStream here, so
                // recycling the bitmap afterwards does not affect them.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream)
                // The bitmap is recycled only when toBitmap created it, because the drawable still
                // holds and uses its own bitmap.
                val shouldClearMemoryBmp =
                    result.drawable !is BitmapDrawable || (result.drawable as BitmapDrawable).bitmap != bitmap
                if (shouldClearMemoryBmp) {
                    bitmap.recycle()
                }
                val thumbnailByte = outStream.toByteArray()
                // Closing a ByteArrayOutputStream does not affect the bytes already copied out,
                // and the closeQuietly call in finally repeats the close.
                outStream.close()
                callback.success(thumbnailByte)
            } catch (e: Exception) {
                Logger.w("VideoMetaInfoPlugin", "videoPath = $videoPath thumbnailData catch error:${e.message}")
                // A failure in conversion or encoding becomes an error reply in place of the
                // success.
                callback.onError(e)
            } finally {
                IoUtils.closeQuietly(outStream)
            }
        }

    }

}
