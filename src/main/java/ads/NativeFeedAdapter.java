/*
 * Requests one feed ad from the ad SDK for the configured code id and hands the outcome to a
 * FeedAdLoadListener, which reports success or failure to the caller's callback.
 */
package ads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import ad.AdSlotConfig;
import ad.NativeAdAdapter;

/**
 * 广告适配层
 */
public final class NativeFeedAdapter implements NativeAdAdapter {

    @Override
    public void loadAd(Context context, AdSlotConfig config, LoadCallback callback) {

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);

        // A null config still builds a slot, with a null code id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config == null ? null : config.getCodeId())
                // 一次请求广告的数量
                .setAdCount(1)
                .build();

        adNative.loadFeedAd(adSlot, new FeedAdLoadListener(config, callback));
    }
}
