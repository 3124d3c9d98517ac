/*
 * Stand-in for the Yandex Mobile Ads SDK: what watching a rewarded ad earns.
 */
package com.yandex.mobile.ads.rewarded;

public final class Reward {
    private final int amount;
    private final String type;

    /**
     * No getAmount or getType here, unlike the SDK's Reward.
     */
    public Reward(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }
}
