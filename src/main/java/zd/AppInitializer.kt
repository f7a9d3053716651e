package zd

import appcontext.AppContext
import com.dravovio.app.FileUpApplication
import coil.Coil
import coil.ImageLoader
import coil.decode.VideoFrameDecoder
import mh.LogConfig

/**
 * The application's start steps that need AppContext set: called once from
 * FileUpApplication.onCreate.
 */
object AppInitializer {

    @JvmStatic
    fun init() {
        LogConfig.addPrinter(FileUpApplication.LogTree())
        // Coil's app-wide ImageLoader also decodes video files, for VideoMetaInfoPlugin's thumbnails.
        Coil.setImageLoader(
            ImageLoader.Builder(AppContext.getContext())
                .components { add(VideoFrameDecoder.Factory()) }
                .build()
        )
    }
}
