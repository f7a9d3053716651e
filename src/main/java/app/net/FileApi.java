/*
 * Declares Retrofit POST endpoints for fetching item details, saving items, fetching user info,
 * reporting play records and checking whether an item is saved. Every call sends its arguments as
 * form fields, takes a trailing continuation parameter and returns Object rather than a typed
 * response. DefaultImpls fills in defaults for the save call and then delegates to the interface
 * method.
 */
package app.net;

import com.dravovio.app.bean.CommonResponse;
import com.dravovio.app.bean.FileDetail;
import com.dravovio.app.bean.NoSpaceResponseDetail;
import com.dravovio.app.bean.SaveDetail;
import com.dravovio.app.bean.User;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import kotlin.coroutines.Continuation;

public interface FileApi {
    /**
     * All eight arguments are sent as form fields named by their annotations. The int flags are
     * sent exactly as passed, with no range check.
     */
    @POST("file/detail/android")
    @FormUrlEncoded
    Object fetchFileDetail(
        @Field("itemId") String itemId,
        @Field("needUser") int needUser,
        @Field("needFactor") int needFactor,
        @Field("needTpInfo") int needTpInfo,
        @Field("scene") String scene,
        @Field("shareToken") String shareToken,
        @Field("isPermit") int isPermit,
        @Field("needJoinInfo") int needJoinInfo,
        Continuation<? super CommonResponse<FileDetail>> continuation
    );

    /**
     * itemIds is an array, so Retrofit writes one itemIds form field per element. An empty array
     * sends no itemIds field at all.
     */
    @POST("file/repost/android")
    @FormUrlEncoded
    Object videoItemSaveToFavorite(
        @Field("itemIds") String[] itemIds,
        @Field("pid") int pid,
        @Field("isImport") int isImport,
        @Field("shareToken") String shareToken,
        Continuation<? super CommonResponse<NoSpaceResponseDetail>> continuation
    );

    @POST("user/info/android")
    @FormUrlEncoded
    Object fetchUserInfo(@Field("naid") String naid, Continuation<? super CommonResponse<User>> continuation);

    //上报播放记录
    @POST("view/report_play_record/android")
    @FormUrlEncoded
    Object reportPlayRecord(
        @Field("item_id") String itemId,
        @Field("play_time") int playTime,
        @Field("play_pos") int position,
        Continuation<? super CommonResponse<String>> continuation
    );

    @POST("file/check_item_save/android")
    @FormUrlEncoded
    Object checkItemSave(
        @Field("itemId") String itemId,
        Continuation<? super CommonResponse<SaveDetail>> continuation
    );

    /**
     * Holds the default-argument path for videoItemSaveToFavorite. The caller passes a bitmask
     * that names which arguments to replace.
     */
    final class DefaultImpls {
        // 按 mask 位填充默认参数：pid=-2，isImport=1，shareToken=null
        public static Object videoItemSaveToFavorite$default(FileApi api, String[] itemIds, int pid, int isImport,
                String shareToken, Continuation continuation, int mask, Object superMarker) {
            // A non-null superMarker always throws, so this path only serves calls made with a
            // null marker.
            if (superMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: videoItemSaveToFavorite");
            }
            // For example, mask 10 (2|8) gives pid -2 and shareToken null, while isImport keeps
            // the caller's value. Bit 1 is never read, so itemIds is always passed through.
            return api.videoItemSaveToFavorite(itemIds, (mask & 2) != 0 ? -2 : pid, (mask & 4) != 0 ? 1 : isImport,
                    (mask & 8) != 0 ? null : shareToken, continuation);
        }
    }
}
