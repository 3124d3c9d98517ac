/*
 * Stand-in for the Yandex Mobile Ads SDK: events of a rewarded ad being shown.
 */
package com.yandex.mobile.ads.rewarded;

/**
 * The SDK's listener also has onAdShown and onAdClicked.
 */
public interface RewardedAdEventListener {
    void onRewarded(Reward reward);

    void onAdDismissed();
}
