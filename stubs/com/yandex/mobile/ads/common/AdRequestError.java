/*
 * Stand-in for the Yandex Mobile Ads SDK: why an ad did not load.
 */
package com.yandex.mobile.ads.common;

public class AdRequestError {
    public static final int NO_FILL = 4;

    private final int code;
    private final String description;

    /**
     * No getters here, unlike the SDK's getCode and getDescription.
     */
    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
