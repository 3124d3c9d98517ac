/*
 * Stand-in for the Yandex Mobile Ads SDK: data of a recorded ad impression.
 */
package com.yandex.mobile.ads.common;

public interface ImpressionData {
    String getRawData();
}
