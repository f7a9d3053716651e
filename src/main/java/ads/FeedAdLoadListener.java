/*
 * Receives the result of a feed ad request, logs it, and passes it to the caller's LoadCallback.
 * Errors pass through with the SDK's code and message. A successful load is wrapped in a
 * NativeFeedAd built from the first ad only. The config is used only for the ad name in log lines
 * and is handed on to NativeFeedAd.
 */
package ads;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

import ad.AdSlotConfig;
import ad.NativeAdAdapter;
import logger.AdLogger;
import to.n_2;

/**
 * 穿山甲 Feed 广告加载的回调
 */
public final class FeedAdLoadListener implements TTAdNative.FeedAdListener {

    private final AdSlotConfig config;

    private final NativeAdAdapter.LoadCallback callback;

    public FeedAdLoadListener(AdSlotConfig config, NativeAdAdapter.LoadCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String message) {
        AdLogger.DEFAULT.print("native adapter, "
                + (config == null ? null : config.getAdName())
                + " load error, "
                + code + " - " + message);
        // The callback may be null; in that case results are only logged.
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    @Override
    public void onFeedAdLoad(List<? extends TTFeedAd> ads) {
        // 取第一个
        TTFeedAd nativeAd = ads == null || ads.isEmpty() ? null : ads.get(0);
        // A null or empty list, or a null first element, is reported as error 2701 with a fixed
        // message rather than an SDK code.
        if (nativeAd == null) {
            AdLogger.DEFAULT.print("native adapter, "
                    + (config == null ? null : config.getAdName())
                    + " on error, web ad " + nativeAd);
            if (callback != null) {
                callback.onError(2701, "error: load web ad");
            }
            return;
        }
        NativeFeedAd ad = new NativeFeedAd(nativeAd, this.config, this.callback);
        if (this.callback != null) {
            // The callback receives the ad as wrapped by n_2.b, and the success line is logged
            // only after the callback returns.
            this.callback.onSuccess(n_2.b(ad));
        }
        AdLogger.DEFAULT.print("native adapter, "
                + (config == null ? null : config.getAdName())
                + " load suc");
    }
}
