// Stand-in for the m3 ad SDK's banner positions (see com.m3.sdk.SDK).
package com.m3.sdk.ads;

public enum AdBannerType {
    CENTER_BOTTOM
}
