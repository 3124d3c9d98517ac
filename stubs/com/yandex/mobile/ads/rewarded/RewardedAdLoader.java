/*
 * Stand-in for the Yandex Mobile Ads SDK's rewarded ad loader. There is no ad network here: a
 * load fails (no fill) unless a test's own call provided the next ad with provide(). Answers come
 * on the main thread.
 */
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

public final class RewardedAdLoader {
    private static RewardedAd provided;
    private RewardedAdLoadListener listener;

    public RewardedAdLoader(Context context) {
    }

    /** For tests: the ad that the next load serves. */
    public static void provide(RewardedAd ad) {
        provided = ad;
    }

    public void setAdLoadListener(RewardedAdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the provided ad before posting, so one provide serves only this load; the unit id is
     * never checked against anything.
     */
    public void loadAd(final AdRequestConfiguration configuration) {
        final RewardedAd ad = provided;
        provided = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ad != null) {
                    listener.onAdLoaded(ad);
                } else {
                    listener.onAdFailedToLoad(new AdRequestError(AdRequestError.NO_FILL,
                            "no ad network for " + configuration.getAdUnitId()));
                }
            }
        });
    }
}
