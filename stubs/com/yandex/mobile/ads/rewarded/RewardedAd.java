/*
 * Stand-in for the Yandex Mobile Ads SDK: a loaded rewarded ad. Showing it plays nothing; it
 * grants its reward, if it carries one (a watched ad), and is then dismissed.
 */
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

public final class RewardedAd {
    private final Reward reward;
    private RewardedAdEventListener listener;

    public RewardedAd(Reward reward) {
        this.reward = reward;
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener at once, before returning, with no onAdShown or impression event.
     */
    public void show(Activity activity) {
        if (listener == null) {
            return;
        }
        if (reward != null) {
            listener.onRewarded(reward);
        }
        listener.onAdDismissed();
    }
}
